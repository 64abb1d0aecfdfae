/*
 * Base of run configurations whose runs go through a debug adapter server definition, found by the
 * configuration's server id: it answers which executors can run it and which debug executor, if
 * any, the definition provides.
 */
package com.obriro.nodejs.dap.configurations;

import com.obriro.nodejs.dap.DAPAdapterManager;
import com.obriro.nodejs.dap.definitions.DAPServerDefinition;
import com.obriro.nodejs.dap.descriptors.DAPDescriptorFactory;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunConfigurationOptions;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DAPRunConfigurationBase<T extends RunConfigurationOptions> extends RunConfigurationBase<T> {
    protected DAPRunConfigurationBase(@NotNull Project project, @Nullable ConfigurationFactory factory, @Nullable String name) {
        super(project, factory, name);
    }

    public abstract String getServerId();

    @Nullable
    protected DAPServerDefinition<?> getDAPServer() {
        return DAPAdapterManager.getInstance().getDAPServerById(getServerId());
    }

    public boolean canRun(@NotNull String executorId) {
        final DAPServerDefinition<?> server = getDAPServer();
        final DAPDescriptorFactory factory = server != null ? server.getOrCreateFactory() : null;
        return factory == null || factory.canRun(executorId);
    }

    @Nullable
    public DAPDebugExecutor getDebugExecutor(@Nullable VirtualFile file, @NotNull Project project) {
        final DAPServerDefinition<?> server = DAPAdapterManager.getInstance().getServerDefinition(getServerId(), file, project);
        return server != null ? server.getDebugExecutor() : null;
    }
}
