/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/** A read action run on an executor (the project is never in dumb mode); expires with its disposables. */
public final class NonBlockingReadAction<T> {
    private final Callable<T> task;
    private Disposable expireWith;

    NonBlockingReadAction(Callable<T> task) {
        this.task = task;
    }

    public NonBlockingReadAction<T> inSmartMode(Project project) {
        expireWith = project;
        return this;
    }

    public CompletableFuture<T> submit(Executor executor) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return expireWith != null && Disposer.isDisposed(expireWith) ? null : task.call();
            } catch (Exception e) {
                throw new java.util.concurrent.CompletionException(e);
            }
        }, executor);
    }
}
