/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package org.jetbrains.concurrency;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

/** A promise completed by setResult / setError; callbacks run on the completing thread. */
public class AsyncPromise<T> implements Promise<T> {
    private final CompletableFuture<T> future;

    public AsyncPromise() { this(new CompletableFuture<>()); }

    private AsyncPromise(CompletableFuture<T> future) { this.future = future; }

    public boolean setResult(T result) { return future.complete(result); }

    public boolean setError(Throwable error) { return future.completeExceptionally(error); }

    @Override
    public State getState() {
        if (!future.isDone()) return State.PENDING;
        return future.isCompletedExceptionally() ? State.REJECTED : State.SUCCEEDED;
    }

    @Override
    public <R> Promise<R> then(Function<? super T, ? extends R> done) {
        return new AsyncPromise<R>(future.thenApply(done));
    }

    @Override
    public Promise<T> onSuccess(Consumer<? super T> handler) {
        future.thenAccept(handler);
        return this;
    }

    @Override
    public Promise<T> onError(Consumer<? super Throwable> handler) {
        future.whenComplete((r, e) -> { if (e != null) handler.accept(e instanceof CompletionException c && c.getCause() != null ? c.getCause() : e); });
        return this;
    }

    @Override
    public T blockingGet(int timeout, TimeUnit unit) throws TimeoutException, ExecutionException {
        try {
            return future.get(timeout, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ExecutionException(e);
        }
    }
}
