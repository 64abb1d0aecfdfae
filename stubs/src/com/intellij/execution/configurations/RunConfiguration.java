/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.configurations;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

public interface RunConfiguration extends RunProfile, Cloneable {
    DataKey<RunConfiguration> DATA_KEY = DataKey.create("runtimeConfiguration");

    ConfigurationFactory getFactory();

    /**
     * With no factory, this stub gives null, where the platform returns its unknown configuration
     * type.
     */
    default ConfigurationType getType() {
        ConfigurationFactory factory = getFactory();
        return factory == null ? null : factory.getType();
    }

    Project getProject();

    void setName(String name);

    SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

    default void checkConfiguration() throws RuntimeConfigurationException {
    }

    RunConfiguration clone();
}
