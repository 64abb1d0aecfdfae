/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;

import org.jetbrains.concurrency.Promise;

/** A runner whose work completes later: the descriptor comes as a promise. */
public abstract class AsyncProgramRunner<S extends RunnerSettings> implements ProgramRunner<S> {
    protected abstract Promise<RunContentDescriptor> execute(ExecutionEnvironment environment, RunProfileState state)
            throws ExecutionException;

    @Override
    public void execute(ExecutionEnvironment environment) throws ExecutionException {
        RunProfileState state = environment.getState();
        if (state == null) throw new ExecutionException("Nothing to run for " + environment.getRunProfile().getName());
        execute(environment, state).onError(e -> System.err.println("Cannot run " + environment.getRunProfile().getName() + ": " + e));
    }
}
