/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;

/** The indicator of background work: its title and whether it may be canceled. */
public class BackgroundableProcessIndicator extends ProgressIndicatorBase {
    private final String title;
    private final boolean cancellable;

    public BackgroundableProcessIndicator(Project project, String title, String cancelButtonText, String backgroundStopTooltip, boolean cancellable) {
        this.title = title;
        this.cancellable = cancellable;
    }

    public BackgroundableProcessIndicator(Task.Backgroundable task) {
        this(task.getProject(), task.getTitle(), null, null, task.isCancellable());
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void cancel() {
        if (cancellable) super.cancel();
    }
}
