/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.progress;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;

/** Work with progress: Backgroundable runs on a pooled thread, Modal in the caller's thread. */
public abstract class Task {
    protected final Project myProject;
    protected String myTitle;
    private final boolean cancellable;

    protected Task(Project project, String title, boolean cancellable) {
        myProject = project;
        myTitle = title;
        this.cancellable = cancellable;
    }

    public abstract void run(ProgressIndicator indicator);

    public void onSuccess() {
    }

    public void onCancel() {
    }

    public void onThrowable(Throwable error) {
        Logger.getInstance(Task.class).error(myTitle + " failed", error);
    }

    public void onFinished() {
    }

    public Project getProject() {
        return myProject;
    }

    public String getTitle() {
        return myTitle;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public abstract void queue();

    /** Runs the task under the indicator, then its callbacks through the given runner. */
    void runUnder(ProgressIndicator indicator, java.util.function.Consumer<Runnable> callbacks) {
        Throwable error = null;
        boolean stopped = false;
        try {
            ProgressManager.getInstance().runProcess(() -> run(indicator), indicator);
        } catch (ProcessCanceledException e) {
            stopped = true;
        } catch (Throwable e) {
            error = e;
        }
        Throwable failure = error;
        boolean canceled = stopped || indicator.isCanceled();
        callbacks.accept(() -> {
            try {
                if (failure != null) onThrowable(failure);
                else if (canceled) onCancel();
                else onSuccess();
            } finally {
                onFinished();
            }
        });
    }

    public abstract static class Backgroundable extends Task {
        public Backgroundable(Project project, String title) {
            this(project, title, true);
        }

        public Backgroundable(Project project, String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }

        @Override
        public void queue() {
            Application app = ApplicationManager.getApplication();
            app.executeOnPooledThread(() -> runUnder(new BackgroundableProcessIndicator(this), app::invokeLater));
        }
    }

    public abstract static class Modal extends Task {
        public Modal(Project project, String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }

        @Override
        public void queue() {
            runUnder(new EmptyProgressIndicator(), Runnable::run);
        }
    }
}
