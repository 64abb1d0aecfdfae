/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.configurations;

import com.intellij.openapi.components.BaseState;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

/** Creates run configurations of one type. */
public abstract class ConfigurationFactory {
    private final ConfigurationType type;

    protected ConfigurationFactory(ConfigurationType type) {
        this.type = type;
    }

    public abstract RunConfiguration createTemplateConfiguration(Project project);

    /** A copy of the template carrying the given name. */
    public RunConfiguration createConfiguration(String name, RunConfiguration template) {
        RunConfiguration configuration = template.clone();
        configuration.setName(name);
        return configuration;
    }

    public String getId() {
        return type.getId();
    }

    public Icon getIcon() {
        return type.getIcon();
    }

    public ConfigurationType getType() {
        return type;
    }

    public Class<? extends BaseState> getOptionsClass() {
        return null;
    }

    public boolean isEditableInDumbMode() {
        return false;
    }
}
