/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;

import java.util.concurrent.Callable;

/** Reads need no lock here: they run directly. */
public final class ReadAction {
    private ReadAction() {
    }

    public static <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
        action.run();
    }

    public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
        return action.compute();
    }

    public static <T> NonBlockingReadAction<T> nonBlocking(Callable<T> task) {
        return new NonBlockingReadAction<>(task);
    }
}
