/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;

/** A run configuration as the run manager keeps it. */
public interface RunnerAndConfigurationSettings {
    RunConfiguration getConfiguration();

    ConfigurationType getType();

    String getName();

    boolean isTemporary();

    void setTemporary(boolean temporary);

    boolean isEditBeforeRun();

    void setEditBeforeRun(boolean editBeforeRun);
}
