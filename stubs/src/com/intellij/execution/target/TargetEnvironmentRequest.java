/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.target;

import com.intellij.execution.ExecutionException;

import java.util.Set;

public interface TargetEnvironmentRequest {
    TargetPlatform getTargetPlatform();

    /** Null for this machine. */
    TargetEnvironmentConfiguration getConfiguration();

    /** Mutable: roots added here become upload volumes of the prepared environment. */
    Set<TargetEnvironment.UploadRoot> getUploadVolumes();

    TargetEnvironment prepareEnvironment(TargetProgressIndicator progressIndicator) throws ExecutionException;
}
