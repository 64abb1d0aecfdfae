/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;

/** Indexing state of a project: this host has no indexes, so it is never dumb. */
public class DumbService {
    public static final Companion Companion = new Companion();
    private final Project project;

    public DumbService(Project project) {
        this.project = project;
    }

    /** Runs on the event dispatch thread: now if already there, else later. */
    public void runWhenSmart(Runnable runnable) {
        if (ApplicationManager.getApplication().isDispatchThread()) runnable.run();
        else ApplicationManager.getApplication().invokeLater(runnable, project.getDisposed());
    }

    public static final class Companion {
        private Companion() {
        }

        public DumbService getInstance(Project project) {
            return project.getService(DumbService.class);
        }
    }
}
