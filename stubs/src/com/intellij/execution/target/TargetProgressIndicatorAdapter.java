/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.target;

import com.intellij.openapi.progress.ProgressIndicator;

public class TargetProgressIndicatorAdapter implements TargetProgressIndicator {
    private final ProgressIndicator indicator;
    private volatile boolean stopped;

    public TargetProgressIndicatorAdapter(ProgressIndicator indicator) { this.indicator = indicator; }

    @Override
    public boolean isCanceled() { return indicator.isCanceled(); }

    @Override
    public boolean isStopped() { return stopped; }

    @Override
    public void stopWithErrorMessage(String text) { stopped = true; }
}
