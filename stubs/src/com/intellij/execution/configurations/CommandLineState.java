/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.configurations;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.actionSystem.AnAction;

import org.jetbrains.annotations.NotNull;

/** A state that starts a process and shows its output in a console. */
public abstract class CommandLineState implements RunProfileState {
    private final ExecutionEnvironment environment;

    protected CommandLineState(ExecutionEnvironment environment) {
        this.environment = environment;
    }

    public ExecutionEnvironment getEnvironment() {
        return environment;
    }

    @NotNull
    protected abstract ProcessHandler startProcess() throws ExecutionException;

    @Override
    public ExecutionResult execute(@NotNull Executor executor, @NotNull ProgramRunner<?> runner) throws ExecutionException {
        ProcessHandler processHandler = startProcess();
        ConsoleView console = createConsole(executor);
        if (console != null) console.attachToProcess(processHandler);
        return new DefaultExecutionResult(console, processHandler, createActions(console, processHandler, executor));
    }

    /**
     * This stub ignores the executor and builds a plain console, while the platform takes the
     * console from the state's console builder, which carries any added filters.
     */
    protected ConsoleView createConsole(@NotNull Executor executor) throws ExecutionException {
        return new ConsoleViewImpl(environment.getProject(), true);
    }

    @NotNull
    protected AnAction[] createActions(ConsoleView console, ProcessHandler processHandler, Executor executor) {
        return new AnAction[0];
    }
}
