/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.actionSystem.AnAction;

public class DefaultExecutionResult implements ExecutionResult {
    private final ExecutionConsole console;
    private final ProcessHandler processHandler;

    /**
     * Ignores the actions, unlike the platform class, which keeps them.
     */
    public DefaultExecutionResult(ExecutionConsole console, ProcessHandler processHandler, AnAction... actions) {
        this.console = console;
        this.processHandler = processHandler;
    }

    @Override
    public ExecutionConsole getExecutionConsole() {
        return console;
    }

    @Override
    public ProcessHandler getProcessHandler() {
        return processHandler;
    }
}
