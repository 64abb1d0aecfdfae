/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public class DefaultRunExecutor extends Executor {
    public static final String EXECUTOR_ID = "Run";
    private static final DefaultRunExecutor INSTANCE = new DefaultRunExecutor();

    public DefaultRunExecutor() {
        super(EXECUTOR_ID, "RunClass", "Run");
    }

    public static Executor getRunExecutorInstance() {
        return INSTANCE;
    }
}
