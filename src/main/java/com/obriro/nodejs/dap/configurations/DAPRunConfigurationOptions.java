/*
 * Stored options of a DAP run configuration: the adapter server (id, url, command, readiness and
 * attach details, trace), the program to run (interpreter, working directory, file, environment) and
 * the launch and attach configurations chosen for it. The template's launch configurations are kept
 * as a map from id to JSON content, in template order.
 */
package com.obriro.nodejs.dap.configurations;

import com.obriro.nodejs.dap.ServerMode;
import com.obriro.nodejs.dap.ServerWaitStrategy;
import com.obriro.nodejs.settings.ServerTrace;
import com.intellij.execution.configurations.RunConfigurationOptions;
import com.intellij.openapi.components.StoredProperty;

import java.util.Map;

/**
 * Each setting is a StoredProperty bound to this state object, and every getter and setter passes
 * `this`, so values are read from and written to this instance's state. Enum-valued settings are
 * kept as the constant's name string, while numbers and flags are kept as boxed values that the
 * accessors unbox.
 */
public class DAPRunConfigurationOptions extends RunConfigurationOptions {
    /**
     * The second argument of provideDelegate is the key the value is stored under, so changing one
     * of these strings changes where saved values are read from. Most text settings default to the
     * empty string rather than null.
     */
    private final StoredProperty<String> serverId = string("").provideDelegate(this, "serverId");
    /**
     * Unlike most text settings, the server URL defaults to null, so getServerUrl can return null
     * on a fresh instance.
     */
    private final StoredProperty<String> serverUrl = string(null).provideDelegate(this, "serverUrl");
    private final StoredProperty<String> command = string("").provideDelegate(this, "command");
    /**
     * Stored as the name of a ServerWaitStrategy constant, TRACE by default; nothing here checks
     * that a value passed to the setter names a real constant.
     */
    private final StoredProperty<String> serverWaitStrategy = string(ServerWaitStrategy.TRACE.name()).provideDelegate(this, "serverWaitStrategy");
    private final StoredProperty<Integer> connectTimeout = property(0).provideDelegate(this, "connectTimeout");
    private final StoredProperty<String> serverReadyPattern = string("").provideDelegate(this, "serverReadyPattern");
    private final StoredProperty<String> attachAddress = string("").provideDelegate(this, "attachAddress");
    /**
     * The attach port is kept as text, not as a number, so blank and non-numeric values are stored
     * exactly as given.
     */
    private final StoredProperty<String> attachPort = string("").provideDelegate(this, "attachPort");
    /**
     * Trace level and server mode follow the same pattern as the wait strategy: they hold names of
     * ServerTrace and ServerMode constants and default to off and LAUNCH.
     */
    private final StoredProperty<String> serverTrace = string(ServerTrace.off.name()).provideDelegate(this, "serverTrace");
    private final StoredProperty<String> serverMode = string(ServerMode.LAUNCH.name()).provideDelegate(this, "serverMode");
    private final StoredProperty<String> interpreter = string("").provideDelegate(this, "interpreter");
    private final StoredProperty<String> workingDirectory = string("").provideDelegate(this, "workingDirectory");
    private final StoredProperty<String> file = string("").provideDelegate(this, "file");
    /**
     * Environment variables default to an empty map, and passParentEnvs defaults to true.
     */
    private final StoredProperty<Map<String, String>> environmentVariables = map().provideDelegate(this, "environmentVariables");
    private final StoredProperty<Boolean> passParentEnvs = property(true).provideDelegate(this, "passParentEnvs");
    /**
     * Each chosen launch or attach configuration is stored twice, as its id and as its JSON
     * content. The two are set by separate calls, so both must be written together to stay
     * consistent. This class has setters but no getters for the two ids.
     */
    private final StoredProperty<String> launchConfigurationId = string("").provideDelegate(this, "launchConfigurationId");
    private final StoredProperty<String> launchConfiguration = string("").provideDelegate(this, "launchConfiguration");
    private final StoredProperty<String> attachConfigurationId = string("").provideDelegate(this, "attachConfigurationId");
    private final StoredProperty<String> attachConfiguration = string("").provideDelegate(this, "attachConfiguration");
    private final StoredProperty<Map<String, String>> launchConfigurations = map().provideDelegate(this, "launchConfigurations");
    /**
     * Defaults to null, like serverUrl.
     */
    private final StoredProperty<String> installerConfiguration = string(null).provideDelegate(this, "installerConfiguration");

    public String getServerId() {
        return serverId.getValue(this);
    }

    public void setServerId(String serverId) {
        this.serverId.setValue(this, serverId);
    }

    public String getServerUrl() {
        return serverUrl.getValue(this);
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl.setValue(this, serverUrl);
    }

    public String getCommand() {
        return command.getValue(this);
    }

    public void setCommand(String command) {
        this.command.setValue(this, command);
    }

    /**
     * Returns the stored name, not a ServerWaitStrategy value.
     */
    public String getServerWaitStrategy() {
        return serverWaitStrategy.getValue(this);
    }

    /**
     * Takes any string; a value that is not a constant name is stored unchanged.
     */
    public void setServerWaitStrategy(String serverWaitStrategy) {
        this.serverWaitStrategy.setValue(this, serverWaitStrategy);
    }

    /**
     * The stored Integer is unboxed to int here, and the setter boxes it again.
     */
    public int getConnectTimeout() {
        return connectTimeout.getValue(this);
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout.setValue(this, connectTimeout);
    }

    public String getServerReadyPattern() {
        return serverReadyPattern.getValue(this);
    }

    public void setServerReadyPattern(String serverReadyPattern) {
        this.serverReadyPattern.setValue(this, serverReadyPattern);
    }

    public String getAttachAddress() {
        return attachAddress.getValue(this);
    }

    public void setAttachAddress(String attachAddress) {
        this.attachAddress.setValue(this, attachAddress);
    }

    /**
     * Returns text, possibly blank or non-numeric; the value is not parsed here.
     */
    public String getAttachPort() {
        return attachPort.getValue(this);
    }

    public void setAttachPort(String attachPort) {
        this.attachPort.setValue(this, attachPort);
    }

    public String getServerTrace() {
        return serverTrace.getValue(this);
    }

    public void setServerTrace(String serverTrace) {
        this.serverTrace.setValue(this, serverTrace);
    }

    /**
     * Returns the ServerMode constant name as text, which is LAUNCH unless it has been set
     * otherwise.
     */
    public String getServerMode() {
        return serverMode.getValue(this);
    }

    public void setServerMode(String serverMode) {
        this.serverMode.setValue(this, serverMode);
    }

    public String getInterpreter() {
        return interpreter.getValue(this);
    }

    public void setInterpreter(String interpreter) {
        this.interpreter.setValue(this, interpreter);
    }

    public String getWorkingDirectory() {
        return workingDirectory.getValue(this);
    }

    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory.setValue(this, workingDirectory);
    }

    public String getFile() {
        return file.getValue(this);
    }

    public void setFile(String file) {
        this.file.setValue(this, file);
    }

    public Map<String, String> getEnvironmentVariables() {
        return environmentVariables.getValue(this);
    }

    /**
     * Replaces the whole map rather than merging entries into the current one.
     */
    public void setEnvironmentVariables(Map<String, String> environmentVariables) {
        this.environmentVariables.setValue(this, environmentVariables);
    }

    /**
     * Unboxes the stored Boolean, which is true unless it has been set otherwise.
     */
    public boolean isPassParentEnvs() {
        return passParentEnvs.getValue(this);
    }

    public void setPassParentEnvs(boolean passParentEnvs) {
        this.passParentEnvs.setValue(this, passParentEnvs);
    }

    /**
     * Writes only the id; the matching JSON is set through setLaunchConfiguration.
     */
    public void setLaunchConfigurationId(String launchConfigurationId) {
        this.launchConfigurationId.setValue(this, launchConfigurationId);
    }

    public String getLaunchConfiguration() {
        return launchConfiguration.getValue(this);
    }

    public void setLaunchConfiguration(String launchConfiguration) {
        this.launchConfiguration.setValue(this, launchConfiguration);
    }

    /**
     * Writes only the id; the matching JSON is set through setAttachConfiguration.
     */
    public void setAttachConfigurationId(String attachConfigurationId) {
        this.attachConfigurationId.setValue(this, attachConfigurationId);
    }

    public String getAttachConfiguration() {
        return attachConfiguration.getValue(this);
    }

    public void setAttachConfiguration(String attachConfiguration) {
        this.attachConfiguration.setValue(this, attachConfiguration);
    }

    public Map<String, String> getLaunchConfigurations() {
        return launchConfigurations.getValue(this);
    }

    public void setLaunchConfigurations(Map<String, String> launchConfigurations) {
        this.launchConfigurations.setValue(this, launchConfigurations);
    }

    /**
     * May return null, which is the property's default.
     */
    public String getInstallerConfiguration() {
        return installerConfiguration.getValue(this);
    }

    public void setInstallerConfiguration(String installerConfiguration) {
        this.installerConfiguration.setValue(this, installerConfiguration);
    }
}
