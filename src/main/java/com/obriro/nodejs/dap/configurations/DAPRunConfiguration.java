/*
 * Runs or debugs one JavaScript or TypeScript file through the debug adapter. Made from the adapter
 * template (TemplatesUtils.loadFromTemplate) and edited with DAPSettingsEditor; the server mappings
 * (which files the adapter serves) are kept beside the stored options.
 */
package com.obriro.nodejs.dap.configurations;

import com.obriro.nodejs.dap.LaunchConfiguration;
import com.obriro.nodejs.dap.ServerMode;
import com.obriro.nodejs.dap.ServerWaitStrategy;
import com.obriro.nodejs.dap.definitions.DAPServerDefinition;
import com.obriro.nodejs.dap.definitions.impl.DefaultServerBuilder;
import com.obriro.nodejs.dap.descriptors.DefaultDAPDescriptor;
import com.obriro.nodejs.settings.ServerMappingSettings;
import com.obriro.nodejs.settings.ServerTrace;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Apart from the server mappings, every getter and setter here only forwards to the
 * DAPRunConfigurationOptions from getOptions, so a value set through this class is read back from
 * that options object and not from a field of its own.
 */
public class DAPRunConfiguration extends DAPRunConfigurationBase<DAPRunConfigurationOptions> implements DAPSupportable {
    /**
     * Never null: it starts empty and is only replaced by a copy in setServerMappings, but
     * getServerMappings returns this list itself, so a caller that edits the returned list edits
     * this configuration.
     */
    @NotNull private List<ServerMappingSettings> serverMappings = new ArrayList<>();

    public DAPRunConfiguration(@NotNull Project project, @Nullable ConfigurationFactory factory, @Nullable String name) {
        super(project, factory, name);
    }

    @NotNull
    @Override
    protected DAPRunConfigurationOptions getOptions() {
        // The cast only holds if the options kept by the base class are a
        // DAPRunConfigurationOptions; any other type fails here with a ClassCastException.
        return (DAPRunConfigurationOptions) super.getOptions();
    }

    @NotNull
    @Override
    public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        return new DAPSettingsEditor(getProject());
    }

    @NotNull
    @Override
    public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
        // A registered server definition, when there is one, shapes the descriptor; otherwise the
        // descriptor is built from the options and this configuration's name alone.
        final DAPServerDefinition<?> server = getDAPServer();
        return new DAPCommandLineState(server != null
                ? new DefaultDAPDescriptor(getOptions(), environment, server)
                : new DefaultDAPDescriptor(getOptions(), environment, getName()), getOptions(), environment);
    }

    @Override
    public boolean isSupportedFile(@NotNull VirtualFile file, @NotNull Project project) {
        // The registered server decides; without one, this configuration's own mappings do.
        final DAPServerDefinition<?> server = getDAPServer();
        // Without a registered server, a new definition is built from this configuration on every
        // call, so nothing is cached between calls.
        return (server != null ? server : new DefaultServerBuilder().buildServer(this)).isSupportedFile(file, project);
    }

    /**
     * Copies every option, the server mappings included, to the given configuration.
     */
    public void copyTo(@NotNull DAPRunConfiguration configuration) {
        // The options copy carries every stored option, but not the mappings, which live outside
        // the options and so need the separate step below.
        configuration.getOptions().copyFrom(getOptions());
        // setServerMappings copies the list, so the two configurations get separate lists that
        // still hold the same ServerMappingSettings objects.
        configuration.setServerMappings(getServerMappings());
    }

    @Override
    public String getServerId() {
        return getOptions().getServerId();
    }

    public void setServerId(String serverId) {
        getOptions().setServerId(serverId);
    }

    public String getServerUrl() {
        return getOptions().getServerUrl();
    }

    public void setServerUrl(String serverUrl) {
        getOptions().setServerUrl(serverUrl);
    }

    public String getCommand() {
        return getOptions().getCommand();
    }

    public void setCommand(String command) {
        getOptions().setCommand(command);
    }

    @NotNull
    public EnvironmentVariablesData getEnvData() {
        // A new EnvironmentVariablesData is made on each call from the stored variables and the
        // pass-parent flag.
        return EnvironmentVariablesData.create(getOptions().getEnvironmentVariables(), getOptions().isPassParentEnvs());
    }

    public void setEnvData(@NotNull EnvironmentVariablesData envData) {
        // The variables are copied into a new LinkedHashMap, which keeps their order and leaves
        // the options holding no reference to the map inside envData.
        getOptions().setEnvironmentVariables(new LinkedHashMap<>(envData.getEnvs()));
        getOptions().setPassParentEnvs(envData.isPassParentEnvs());
    }

    public void setServerWaitStrategy(@NotNull ServerWaitStrategy serverWaitStrategy) {
        // The strategy is stored by its enum name, so renaming a ServerWaitStrategy constant
        // changes the text kept in the options.
        getOptions().setServerWaitStrategy(serverWaitStrategy.name());
    }

    public int getConnectTimeout() {
        return getOptions().getConnectTimeout();
    }

    public void setConnectTimeout(int connectTimeout) {
        getOptions().setConnectTimeout(connectTimeout);
    }

    public String getServerReadyPattern() {
        return getOptions().getServerReadyPattern();
    }

    public void setServerReadyPattern(String serverReadyPattern) {
        getOptions().setServerReadyPattern(serverReadyPattern);
    }

    public String getAttachAddress() {
        return getOptions().getAttachAddress();
    }

    public void setAttachAddress(String attachAddress) {
        getOptions().setAttachAddress(attachAddress);
    }

    /**
     * The port is kept as text; nothing here parses or range-checks it.
     */
    public String getAttachPort() {
        return getOptions().getAttachPort();
    }

    public void setAttachPort(String attachPort) {
        getOptions().setAttachPort(attachPort);
    }

    public void setServerTrace(@NotNull ServerTrace serverTrace) {
        // Like the mode and wait strategy, the trace level is stored by its enum name.
        getOptions().setServerTrace(serverTrace.name());
    }

    @NotNull
    public List<ServerMappingSettings> getServerMappings() {
        return serverMappings;
    }

    public void setServerMappings(@NotNull List<ServerMappingSettings> serverMappings) {
        // A shallow copy: later changes to the caller's list do not reach this configuration.
        this.serverMappings = new ArrayList<>(serverMappings);
    }

    public String getInterpreter() {
        return getOptions().getInterpreter();
    }

    public void setInterpreter(String interpreter) {
        getOptions().setInterpreter(interpreter);
    }

    public String getWorkingDirectory() {
        return getOptions().getWorkingDirectory();
    }

    public void setWorkingDirectory(String workingDirectory) {
        getOptions().setWorkingDirectory(workingDirectory);
    }

    public String getFile() {
        return getOptions().getFile();
    }

    public void setFile(String file) {
        getOptions().setFile(file);
    }

    public void setServerMode(@NotNull ServerMode serverMode) {
        getOptions().setServerMode(serverMode.name());
    }

    public void setLaunchConfigurationId(String launchConfigurationId) {
        getOptions().setLaunchConfigurationId(launchConfigurationId);
    }

    public void setLaunchConfiguration(String launchConfiguration) {
        getOptions().setLaunchConfiguration(launchConfiguration);
    }

    public void setAttachConfigurationId(String attachConfigurationId) {
        getOptions().setAttachConfigurationId(attachConfigurationId);
    }

    public void setAttachConfiguration(String attachConfiguration) {
        getOptions().setAttachConfiguration(attachConfiguration);
    }

    /**
     * The launch and attach configurations the template offers, in template order.
     */
    @NotNull
    public List<LaunchConfiguration> getLaunchConfigurations() {
        final List<LaunchConfiguration> launchConfigurations = new ArrayList<>();
        // One LaunchConfiguration per map entry, in the order the options' map iterates; the list
        // is new on each call, so editing it changes nothing until it is passed to
        // setLaunchConfigurations.
        getOptions().getLaunchConfigurations().forEach((id, content) -> launchConfigurations.add(new LaunchConfiguration(id, content)));
        return launchConfigurations;
    }

    public void setLaunchConfigurations(@Nullable List<LaunchConfiguration> launchConfigurations) {
        // The LinkedHashMap keeps list order. On a repeated id the later content wins but keeps
        // the first position: [a.json:X, b.json:Y, a.json:Z] is stored as {a.json:Z, b.json:Y}.
        final Map<String, String> byId = new LinkedHashMap<>();
        if (launchConfigurations != null) {
            launchConfigurations.forEach(configuration -> byId.put(configuration.getId(), configuration.getContent()));
        }
        // A null list stores an empty map, which clears any configurations held before.
        getOptions().setLaunchConfigurations(byId);
    }

    public String getInstallerConfiguration() {
        return getOptions().getInstallerConfiguration();
    }

    public void setInstallerConfiguration(String installerConfiguration) {
        getOptions().setInstallerConfiguration(installerConfiguration);
    }
}
