/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.configurations;

import javax.swing.Icon;

/** A kind of run configuration (extension point "com.intellij.configurationType"). */
public interface ConfigurationType {
    String getDisplayName();

    Icon getIcon();

    String getId();

    ConfigurationFactory[] getConfigurationFactories();
}
