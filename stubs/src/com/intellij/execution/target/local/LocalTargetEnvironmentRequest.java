/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.target.local;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.target.TargetPlatform;
import com.intellij.execution.target.TargetProgressIndicator;

import java.util.LinkedHashSet;
import java.util.Set;

/** Request for this machine: uploads are identities, processes start here. */
public class LocalTargetEnvironmentRequest implements TargetEnvironmentRequest {
    private final Set<TargetEnvironment.UploadRoot> uploadVolumes = new LinkedHashSet<>();
    private GeneralCommandLine.ParentEnvironmentType parentEnvironmentType = GeneralCommandLine.ParentEnvironmentType.CONSOLE;

    @Override
    public TargetPlatform getTargetPlatform() { return TargetPlatform.CURRENT; }

    @Override
    public TargetEnvironmentConfiguration getConfiguration() { return null; }

    @Override
    public Set<TargetEnvironment.UploadRoot> getUploadVolumes() { return uploadVolumes; }

    public GeneralCommandLine.ParentEnvironmentType getParentEnvironmentType() { return parentEnvironmentType; }

    public void setParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType type) { parentEnvironmentType = type; }

    @Override
    public LocalTargetEnvironment prepareEnvironment(TargetProgressIndicator progressIndicator) {
        return new LocalTargetEnvironment(this);
    }
}
