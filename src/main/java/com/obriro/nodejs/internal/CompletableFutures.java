/*
 * Waiting for futures from a background task: the wait ends when the future completes, when the
 * progress indicator (if any) is canceled, or when the time limit passes.
 */
package com.obriro.nodejs.internal;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompletableFutures {

    /**
     * Waits without limit; a future that failed rethrows its failure as an ExecutionException, a
     * canceled one throws CancellationException.
     */
    public static void waitUntilDone(@NotNull CompletableFuture<?> future) throws ExecutionException {
        try {
            future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ProcessCanceledException(e);
        }
    }

    /**
     * As {@link #waitUntilDone(CompletableFuture)}, checking the indicator while waiting and
     * giving up with a TimeoutException after timeoutMs (no limit when not positive).
     */
    public static void waitUntilDone(@NotNull CompletableFuture<?> future, @Nullable ProgressIndicator indicator,
                                     int timeoutMs) throws ExecutionException, TimeoutException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            if (indicator != null) {
                indicator.checkCanceled();
            }
            try {
                future.get(50, TimeUnit.MILLISECONDS);
                return;
            } catch (TimeoutException e) {
                if (timeoutMs > 0 && System.currentTimeMillis() >= deadline) {
                    throw new TimeoutException("No answer within " + timeoutMs + " ms");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new ProcessCanceledException(e);
            }
        }
    }

    /**
     * True when the future completed with a value: not pending, failed or canceled.
     */
    public static boolean isDoneNormally(@NotNull CompletableFuture<?> future) {
        return future.isDone() && !future.isCompletedExceptionally();
    }

    private CompletableFutures() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
