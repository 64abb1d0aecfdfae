/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package org.jetbrains.concurrency;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

public interface Promise<T> {
    enum State { PENDING, SUCCEEDED, REJECTED }

    State getState();

    <R> Promise<R> then(Function<? super T, ? extends R> done);

    Promise<T> onSuccess(Consumer<? super T> handler);

    Promise<T> onError(Consumer<? super Throwable> handler);

    T blockingGet(int timeout, TimeUnit unit) throws TimeoutException, ExecutionException;

    default T blockingGet(int timeoutMillis) throws TimeoutException, ExecutionException {
        return blockingGet(timeoutMillis, TimeUnit.MILLISECONDS);
    }
}
