/*
 * Builds a browser-debug run configuration whose settings live in a
 * `BrowserDebugRunConfigurationOptions` instance; every getter and setter here just reads or
 * writes that options object. When the configuration runs, `getState` looks up a debug adapter
 * server definition by the stored server id, wraps it (or, if none is found, the configuration's
 * own name) in a `DefaultDAPDescriptor`, and hands that to a `DAPCommandLineState` together with
 * the options and environment. `canRun` and `getDebugExecutor` make the same server-id lookup on
 * each call.
 */
package com.obriro.nodejs.run;

import com.obriro.nodejs.dap.DAPAdapterManager;
import com.obriro.nodejs.dap.configurations.DAPCommandLineState;
import com.obriro.nodejs.dap.configurations.DAPDebugExecutor;
import com.obriro.nodejs.dap.definitions.DAPServerDefinition;
import com.obriro.nodejs.dap.descriptors.DAPDescriptor;
import com.obriro.nodejs.dap.descriptors.DAPDescriptorFactory;
import com.obriro.nodejs.dap.descriptors.DefaultDAPDescriptor;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.options.SettingsEditorGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BrowserDebugRunConfiguration extends RunConfigurationBase<BrowserDebugRunConfigurationOptions> {
    BrowserDebugRunConfiguration(@NotNull Project project, @Nullable ConfigurationFactory factory, @Nullable String name) {
        super(project, factory, name);
    }

    @Override
    public @NotNull SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        SettingsEditorGroup<BrowserDebugRunConfiguration> group = new SettingsEditorGroup<>();
        // The group holds a single editor tab under the key "browserDebugEditor", so every setting
        // is edited on that one page.
        group.addEditor("browserDebugEditor", new BrowserDebugConfigurationEditorKt());
        return group;
    }

    @Override
    protected @NotNull BrowserDebugRunConfigurationOptions getOptions() {
        // The cast holds because the factory in `BrowserDebugRunConfigurationType` reports
        // `BrowserDebugRunConfigurationOptions` as its options class, so the platform creates
        // state of exactly that type.
        return (BrowserDebugRunConfigurationOptions) super.getOptions();
    }

    @Override
    public @NotNull RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
        // The server is resolved again on every launch rather than cached, so a changed server id
        // takes effect on the next run.
        DAPServerDefinition<?> serverDefinition = getDAPServer();
        DAPDescriptor serverDescriptor = initDescriptor(environment, serverDefinition);
        return new DAPCommandLineState(serverDescriptor, getOptions(), environment);
    }

    private @Nullable DAPServerDefinition<?> getDAPServer() {
        String serverId = getServerId();
        // The id may be the empty default from the options, in which case the lookup can yield
        // null, which `initDescriptor` handles.
        return DAPAdapterManager.getInstance().getDAPServerById(serverId);
    }

    private DAPDescriptor initDescriptor(@NotNull ExecutionEnvironment environment, @Nullable DAPServerDefinition<?> serverDefinition) {
        // Without a matching server definition the descriptor is built from the configuration's
        // display name instead, so launching still produces a state rather than failing here.
        if (serverDefinition == null) {
            return new DefaultDAPDescriptor(getOptions(), environment, getName());
        } else {
            return new DefaultDAPDescriptor(getOptions(), environment, serverDefinition);
        }
    }

    public String getUri() {
        return getOptions().getUri();
    }

    public void setUri(String uri) {
        getOptions().setUri(uri);
    }

    public String getServerId() {
        return getOptions().getServerId();
    }

    public void setServerId(String serverId) {
        getOptions().setServerId(serverId);
    }

    public String getDapParameters() {
        return this.getOptions().getDapParameters();
    }

    public void setDapParameters(String dapParameters) {
        this.getOptions().setDapParameters(dapParameters);
    }

    public String getWorkingDirectory() {
        return getOptions().getWorkingDirectory();
    }

    public void setWorkingDirectory(String workingDirectory) {
        getOptions().setWorkingDirectory(workingDirectory);
    }

    public boolean canRun(@NotNull String executorId) {
        DAPDescriptorFactory serverFactory = getServerFactory();
        // A missing server or factory counts as runnable for every executor; only a resolved
        // factory can refuse an executor id.
        return serverFactory == null || serverFactory.canRun(executorId);
    }

    private DAPDescriptorFactory getServerFactory() {
        DAPServerDefinition<?> server = getDAPServer();
        return server != null ? server.getOrCreateFactory() : null;
    }

    public DAPDebugExecutor getDebugExecutor(@Nullable VirtualFile workDir, @NotNull Project project) {
        String serverId = getServerId();
        // Unlike `getDAPServer`, this lookup also passes the working directory and project, and it
        // returns null when no definition matches, so callers must handle a null executor.
        DAPServerDefinition<?> server = DAPAdapterManager.getInstance().getServerDefinition(serverId, workDir, project);
        return server != null ? server.getDebugExecutor() : null;
    }

    public String getEngineId() {
        return getOptions().getEngineId();
    }

    public void setEngineId(String engineId) {
        this.getOptions().setEngineId(engineId);
    }
}
