/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;

/** Work with progress: Backgroundable runs on a pooled thread (failures are logged by the pool). */
public abstract class Task {
    public abstract void run(ProgressIndicator indicator);

    public abstract void queue();

    public abstract static class Backgroundable extends Task {
        private final ProgressIndicator indicator;

        public Backgroundable(Project project, String title, boolean canBeCancelled) {
            indicator = new BackgroundableProcessIndicator(project, title, null, null, canBeCancelled);
        }

        @Override
        public void queue() {
            ApplicationManager.getApplication().executeOnPooledThread(() -> {
                try {
                    ProgressManager.getInstance().runProcess(() -> { run(indicator); return null; }, indicator);
                } catch (ProcessCanceledException ignored) {
                }
            });
        }
    }
}
