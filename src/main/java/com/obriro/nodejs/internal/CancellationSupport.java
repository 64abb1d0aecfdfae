/*
 * Cancels pending work: a future that may not have been created yet, or a whole executor.
 */
package com.obriro.nodejs.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.jetbrains.annotations.Nullable;

public final class CancellationSupport {

    /**
     * Cancels the future (interrupting it if running) unless it is null or already done.
     */
    public static void cancel(@Nullable Future<?> future) {
        if (future != null && !future.isDone()) {
            future.cancel(true);
        }
    }

    /**
     * Stops the executor: queued tasks are dropped and running ones interrupted.
     */
    public static void shutdown(@Nullable ExecutorService executor) {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    private CancellationSupport() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
