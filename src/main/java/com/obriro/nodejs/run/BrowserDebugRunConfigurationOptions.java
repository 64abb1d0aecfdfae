/*
 * Holds the persisted settings of a browser-debug run configuration as stored properties, each
 * bound to this instance under a fixed key. Reads and writes go through the property delegates, so
 * the platform tracks changes and serializes only values that differ from their defaults.
 */
package com.obriro.nodejs.run;

import com.obriro.nodejs.utils.UiUtils;
import com.intellij.execution.configurations.RunConfigurationOptions;
import com.intellij.openapi.components.StoredProperty;

@SuppressWarnings("UnstableApiUsage")
public final class BrowserDebugRunConfigurationOptions extends RunConfigurationOptions {
    /**
     * Defaults to a local page on port 3000 until the user sets another address.
     */
    private final StoredProperty<String> uri = string("http://localhost:3000/").provideDelegate(this, "uri");

    /**
     * Empty by default, which leaves the server lookup in the run configuration without a match
     * until a server is chosen.
     */
    private final StoredProperty<String> serverId = string("").provideDelegate(this, "serverId");

    private final StoredProperty<String> workingDirectory = string("").provideDelegate(this, "workingDirectory");

    /**
     * The default comes from `UiUtils` once, when each options instance is constructed, not on
     * every read.
     */
    private final StoredProperty<String> engineId = string(UiUtils.getDefaultBrowserUUID()).provideDelegate(this, "engineId");

    /**
     * Has no default value, so `getDapParameters` returns null until something is stored.
     */
    private final StoredProperty<String> dapParameters = string(null).provideDelegate(this, "dapParameters");

    public String getUri() {
        return uri.getValue(this);
    }

    public void setUri(String uri) {
        this.uri.setValue(this, uri);
    }

    public String getServerId() {
        return serverId.getValue(this);
    }

    public void setServerId(String serverId) {
        this.serverId.setValue(this, serverId);
    }

    public String getWorkingDirectory() {
        return workingDirectory.getValue(this);
    }

    public void setWorkingDirectory(String workingDirectory) {
        this.workingDirectory.setValue(this, workingDirectory);
    }

    public String getEngineId() {
        return engineId.getValue(this);
    }

    public void setEngineId(String engineId) {
        this.engineId.setValue(this, engineId);
    }

    public String getDapParameters() {
        return this.dapParameters.getValue(this);
    }

    public void setDapParameters(String dapParameters) {
        this.dapParameters.setValue(this, dapParameters);
    }
}
