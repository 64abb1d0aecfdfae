/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.ThrowableRunnable;

/** Writes run directly, one at a time. */
public final class WriteAction {
    private static final Object LOCK = new Object();

    private WriteAction() {
    }

    public static <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
        synchronized (LOCK) {
            action.run();
        }
    }

    public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E {
        synchronized (LOCK) {
            return action.compute();
        }
    }
}
