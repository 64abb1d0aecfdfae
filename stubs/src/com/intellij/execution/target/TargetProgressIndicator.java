/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.target;

public interface TargetProgressIndicator {
    boolean isCanceled();

    boolean isStopped();

    void stopWithErrorMessage(String text);
}
