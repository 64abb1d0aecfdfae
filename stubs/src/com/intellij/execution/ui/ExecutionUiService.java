/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.ui;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;

/** Shows a run's result and starts its process. */
public class ExecutionUiService {
    private static final ExecutionUiService INSTANCE = new ExecutionUiService();

    public static ExecutionUiService getInstance() {
        return INSTANCE;
    }

    public RunContentDescriptor showRunContent(ExecutionResult result, ExecutionEnvironment environment) {
        ExecutionConsole console = result.getExecutionConsole();
        ProcessHandler processHandler = result.getProcessHandler();
        RunContentDescriptor descriptor = new RunContentDescriptor(console, processHandler,
                console == null ? null : console.getComponent(), environment.getRunProfile().getName());
        // The run is only recorded and its name printed to standard output by this stub's
        // RunContentManager; no tab opens in the Run tool window.
        RunContentManager.getInstance(environment.getProject()).showRunContent(environment.getExecutor(), descriptor);
        if (processHandler != null) processHandler.startNotify();
        return descriptor;
    }
}
