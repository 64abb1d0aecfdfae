/*
 * Lets a server definition take over the Debug executor of its run configurations (see
 * DAPServerDefinition.getDebugExecutor, null unless a definition overrides it); DAPProgramRunner
 * then hands the run to doExecute instead of starting a DAPProcess itself.
 */
package com.obriro.nodejs.dap.configurations;

import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

public interface DAPDebugExecutor {
    @NotNull
    Promise<@Nullable RunContentDescriptor> doExecute(@NotNull ExecutionEnvironment environment,
                                                      @NotNull DAPCommandLineState state,
                                                      @NotNull ProgramRunner<?> runner);
}
