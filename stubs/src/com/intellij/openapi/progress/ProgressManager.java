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

    public static void checkCanceled() {
        ProgressIndicator indicator = CURRENT.get();
        if (indicator != null) indicator.checkCanceled();
    }

    public ProgressIndicator getProgressIndicator() {
        return CURRENT.get();
    }

    public <T> T runProcess(Computable<T> process, ProgressIndicator indicator) {
        ProgressIndicator previous = CURRENT.get();
        boolean started = indicator != null && !indicator.isRunning();
        if (started) indicator.start();
        CURRENT.set(indicator);
        try {
            return process.compute();
        } finally {
            CURRENT.set(previous);
            if (started) indicator.stop();
        }
    }

    public void runProcess(Runnable process, ProgressIndicator indicator) {
        runProcess(() -> {
            process.run();
            return null;
        }, indicator);
    }

    /** Runs the work in the calling thread under a new indicator titled as given. */
    public <T, E extends Exception> T runProcessWithProgressSynchronously(ThrowableComputable<T, E> process, String title,
                                                                          boolean canBeCanceled, Project project) throws E {
        ProgressIndicator indicator = new EmptyProgressIndicator();
        indicator.setText(title);
        ProgressIndicator previous = CURRENT.get();
        indicator.start();
        CURRENT.set(indicator);
        try {
            return process.compute();
        } finally {
            CURRENT.set(previous);
            indicator.stop();
        }
    }

    public void run(Task task) {
        task.queue();
    }
}
