/*
 * Descriptor factory of the default server definition: the adapter serves both the Run executor
 * (a launch without debugging) and the Debug executor.
 */
package com.obriro.nodejs.dap.definitions.impl;

import com.obriro.nodejs.dap.descriptors.DAPDescriptorFactory;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;

import org.jetbrains.annotations.NotNull;

public class DefaultDAPDescriptorFactory extends DAPDescriptorFactory {
    @Override
    public boolean canRun(@NotNull String executorId) {
        return DefaultRunExecutor.EXECUTOR_ID.equals(executorId) || DefaultDebugExecutor.EXECUTOR_ID.equals(executorId);
    }
}
