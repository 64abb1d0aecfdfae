/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;

/** Runs work under a progress indicator, which is the thread's current one meanwhile. */
public class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();
    private static final ThreadLocal<ProgressIndicator> CURRENT = new ThreadLocal<>();

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public static ProgressIndicator getGlobalProgressIndicator() {
        return CURRENT.get();
    }

    public ProgressIndicator getProgressIndicator() {
        return CURRENT.get();
    }

    public <T> T runProcess(Computable<T> process, ProgressIndicator indicator) {
        return runUnder(process::compute, indicator);
    }

    /** Runs the work in the calling thread under a new indicator. */
    public <T, E extends Exception> T runProcessWithProgressSynchronously(ThrowableComputable<T, E> process, String title,
                                                                          boolean canBeCanceled, Project project) throws E {
        return runUnder(process, new EmptyProgressIndicator());
    }

    private static <T, E extends Exception> T runUnder(ThrowableComputable<T, E> process, ProgressIndicator indicator) throws E {
        ProgressIndicator previous = CURRENT.get();
        CURRENT.set(indicator);
        try {
            return process.compute();
        } finally {
            CURRENT.set(previous);
        }
    }
}
