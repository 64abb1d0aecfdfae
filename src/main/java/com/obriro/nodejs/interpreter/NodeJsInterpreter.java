/*
 * Abstract Node.js interpreter: subclasses give its type and names, validate it and report its
 * version, either from a cache or by an asynchronous fetch. The shared methods build on
 * getCachedVersion and fetchVersion to hand the version to a callback or a Promise. toRef turns
 * the interpreter into a NodeJsInterpreterRef by its reference name.
 */
package com.obriro.nodejs.interpreter;

import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.util.Ref;
import com.intellij.util.NullableConsumer;
import com.intellij.util.text.SemVer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public abstract class NodeJsInterpreter {

    @NotNull
    public abstract NodeJsInterpreterType<? extends NodeJsInterpreter> getType();

    @NotNull
    @NonNls
    public abstract String getReferenceName();

    @Nls
    @NotNull
    public abstract String getPresentableName();

    /**
     * A null Ref sends callers to fetchVersion; a non-null Ref is used as is, and if it holds
     * null, null is passed on as the version.
     */
    @Nullable
    public abstract Ref<SemVer> getCachedVersion();

    /**
     * Subclasses deliver the result, possibly null, through the consumer; the Promise form of
     * provideCachedVersionOrFetch completes its promise through this call.
     */
    public abstract void fetchVersion(@NotNull NullableConsumer<? super SemVer> nullableConsumer);

    /**
     * With a cached Ref the consumer runs on the calling thread before this returns; otherwise it
     * runs whenever fetchVersion calls it.
     */
    public void provideCachedVersionOrFetch(@NotNull NullableConsumer<? super SemVer> nullableConsumer) {
        if (nullableConsumer == null) {
            reportNullViolation(0);
        }
        Ref<SemVer> cachedVersion = getCachedVersion();
        if (cachedVersion != null) {
            nullableConsumer.consume(cachedVersion.get());
        } else {
            fetchVersion(nullableConsumer);
        }
    }

    @NotNull
    public Promise<SemVer> provideCachedVersionOrFetch() {
        Ref<SemVer> cachedVersion = getCachedVersion();
        if (cachedVersion != null) {
            Promise<SemVer> resolvedPromise = Promises.resolvedPromise(cachedVersion.get());
            if (resolvedPromise == null) {
                reportNullViolation(1);
            }
            return resolvedPromise;
        }
        // The promise is completed only by setResult from fetchVersion's callback, so if
        // fetchVersion never calls back the returned promise stays pending.
        AsyncPromise<SemVer> asyncPromise = new AsyncPromise<>();
        fetchVersion(asyncPromise::setResult);
        Promise<SemVer> promise = asyncPromise;
        if (promise == null) {
            reportNullViolation(2);
        }
        return promise;
    }

    @Nullable
    @InspectionMessage
    public abstract String validate();

    @NotNull
    public NodeJsInterpreterRef toRef() {
        // The ref is built from getReferenceName, so two interpreters with the same reference name
        // give equal refs.
        NodeJsInterpreterRef ref = NodeJsInterpreterRef.create(getReferenceName());
        if (ref == null) {
            reportNullViolation(3);
        }
        return ref;
    }

    /**
     * Codes 1 to 3 report a null return from provideCachedVersionOrFetch or toRef as
     * IllegalStateException; code 0 reports a null nullableConsumer as IllegalArgumentException.
     */
    private static void reportNullViolation(int code) {
        String format;
        Object[] args;
        switch (code) {
            case 1:
            case 2:
            case 3:
                format = "@NotNull method %s.%s must not return null";
                break;
            default:
                format = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
                break;
        }
        switch (code) {
            case 1:
            case 2:
            case 3:
                args = new Object[2];
                break;
            default:
                args = new Object[3];
                break;
        }
        switch (code) {
            case 1:
            case 2:
                args[0] = "com/obriro/nodejs/interpreter/NodeJsInterpreter";
                args[1] = "provideCachedVersionOrFetch";
                break;
            case 3:
                args[0] = "com/obriro/nodejs/interpreter/NodeJsInterpreter";
                args[1] = "toRef";
                break;
            default:
                args[0] = "nullableConsumer";
                args[1] = "com/obriro/nodejs/interpreter/NodeJsInterpreter";
                break;
        }
        switch (code) {
            case 1:
            case 2:
            case 3:
                break;
            default:
                args[2] = "provideCachedVersionOrFetch";
                break;
        }
        String message = String.format(format, args);
        switch (code) {
            case 1:
            case 2:
            case 3:
                throw new IllegalStateException(message);
            default:
                throw new IllegalArgumentException(message);
        }
    }
}
