/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public class DefaultDebugExecutor extends Executor {
    public static final String EXECUTOR_ID = "Debug";
    private static final DefaultDebugExecutor INSTANCE = new DefaultDebugExecutor();

    public DefaultDebugExecutor() {
        super(EXECUTOR_ID, "DebugClass", "Debug");
    }

    public static Executor getDebugExecutorInstance() {
        return INSTANCE;
    }
}
