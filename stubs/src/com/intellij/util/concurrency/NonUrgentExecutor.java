/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util.concurrency;

import com.intellij.openapi.application.Application;

import java.util.concurrent.Executor;

/** Runs work on the application's pooled threads. */
public final class NonUrgentExecutor implements Executor {
    private static final NonUrgentExecutor INSTANCE = new NonUrgentExecutor();

    public static NonUrgentExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        Application.pool().execute(command);
    }
}
