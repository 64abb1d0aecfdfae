/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.target.value;

import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/** A value known on this machine (local) and, possibly later, on the target. */
public interface TargetValue<T> {
    Promise<T> getLocalValue();

    Promise<T> getTargetValue();

    static <T> TargetValue<T> fixed(T value) {
        DeferredTargetValue<T> result = new DeferredTargetValue<>(value);
        result.resolve(value);
        return result;
    }

    static <T> TargetValue<T> empty() { return fixed(null); }

    /** Both sides are computed by {@code joiner} from the parts' values, once all parts have them. */
    static <T, R> TargetValue<R> composite(Collection<? extends TargetValue<T>> values,
                                           Function<? super Collection<T>, ? extends R> joiner) {
        List<TargetValue<T>> parts = List.copyOf(values);
        return new TargetValue<>() {
            @Override
            public Promise<R> getLocalValue() { return combine(parts, TargetValue::getLocalValue, joiner); }

            @Override
            public Promise<R> getTargetValue() { return combine(parts, TargetValue::getTargetValue, joiner); }
        };
    }

    private static <T, R> Promise<R> combine(List<TargetValue<T>> parts, Function<TargetValue<T>, Promise<T>> side,
                                             Function<? super Collection<T>, ? extends R> joiner) {
        List<Promise<T>> promises = new ArrayList<>();
        for (TargetValue<T> part : parts) promises.add(side.apply(part));
        List<T> values = new ArrayList<>();
        for (Promise<T> p : promises) {
            if (p.getState() != Promise.State.SUCCEEDED) {
                AsyncPromise<R> later = new AsyncPromise<>();
                p.onSuccess(v -> combine(parts, side, joiner).onSuccess(later::setResult).onError(later::setError));
                p.onError(later::setError);
                return later;
            }
            values.add(valueOf(p));
        }
        return Promises.resolvedPromise(joiner.apply(values));
    }

    private static <T> T valueOf(Promise<T> promise) {
        try {
            return promise.blockingGet(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
