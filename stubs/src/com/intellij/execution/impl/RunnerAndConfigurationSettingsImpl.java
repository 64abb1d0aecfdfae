/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.impl;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;

/**
 * Holds the configuration, its factory and two flags in memory only, unlike the platform class,
 * which also reads and writes its state for the run manager.
 */
public class RunnerAndConfigurationSettingsImpl implements RunnerAndConfigurationSettings {
    private final RunConfiguration configuration;
    private final ConfigurationFactory factory;
    private boolean temporary;
    private boolean editBeforeRun;

    public RunnerAndConfigurationSettingsImpl(RunConfiguration configuration, ConfigurationFactory factory) {
        this.configuration = configuration;
        this.factory = factory != null ? factory : configuration.getFactory();
    }

    @Override
    public RunConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public ConfigurationType getType() {
        return factory == null ? null : factory.getType();
    }

    @Override
    public String getName() {
        return configuration.getName();
    }

    @Override
    public boolean isTemporary() {
        return temporary;
    }

    @Override
    public void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    @Override
    public boolean isEditBeforeRun() {
        return editBeforeRun;
    }

    @Override
    public void setEditBeforeRun(boolean editBeforeRun) {
        this.editBeforeRun = editBeforeRun;
    }
}
