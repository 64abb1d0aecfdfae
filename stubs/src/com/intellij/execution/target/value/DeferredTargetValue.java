/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.target.value;

import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/** Local value known at once; target value resolved later (or failed, or stopped). */
public class DeferredTargetValue<T> implements TargetValue<T> {
    private final T localValue;
    private final AsyncPromise<T> targetValue = new AsyncPromise<>();

    public DeferredTargetValue(T localValue) { this.localValue = localValue; }

    public void resolve(T value) { targetValue.setResult(value); }

    public void resolveFailure(Throwable error) { targetValue.setError(error); }

    public void stopProceeding() { targetValue.setError(new IllegalStateException("Stopped before the value was known")); }

    @Override
    public Promise<T> getLocalValue() { return Promises.resolvedPromise(localValue); }

    @Override
    public Promise<T> getTargetValue() { return targetValue; }
}
