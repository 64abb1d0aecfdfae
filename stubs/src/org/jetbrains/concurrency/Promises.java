/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package org.jetbrains.concurrency;

public class Promises {
    public static <T> Promise<T> resolvedPromise(T value) {
        AsyncPromise<T> p = new AsyncPromise<>();
        p.setResult(value);
        return p;
    }

    public static <T> Promise<T> rejectedPromise(Throwable error) {
        AsyncPromise<T> p = new AsyncPromise<>();
        p.setError(error);
        return p;
    }

    public static <T> Promise<T> rejectedPromise() { return rejectedPromise(new RuntimeException("rejected")); }
}
