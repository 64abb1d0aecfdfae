/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.progress;

/** Progress of a piece of work: the cancel flag the work checks. */
public interface ProgressIndicator {
    boolean isCanceled();

    default void checkCanceled() {
        if (isCanceled()) throw new ProcessCanceledException();
    }
}
