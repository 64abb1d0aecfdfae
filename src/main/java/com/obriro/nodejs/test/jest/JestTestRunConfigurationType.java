/*
 * Registers the Jest run configuration type with the IDE, giving it an id, a localized name and
 * description, and a lazily loaded Jest icon. It attaches one factory to the type. That factory
 * creates template configurations with the working directory set to the project base path, and
 * names JestTestRunConfigurationOptions as the class that holds their stored options.
 */
package com.obriro.nodejs.test.jest;

import com.obriro.nodejs.NodeJSIcons;
import com.obriro.nodejs.NodeJsBundle;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.components.BaseState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class JestTestRunConfigurationType extends ConfigurationTypeBase {

    public static JestTestRunConfigurationType getInstance() {
        // Returns the instance the platform registered rather than building a new one, so callers
        // share its factory.
        return ConfigurationTypeUtil.findConfigurationType(JestTestRunConfigurationType.class);
    }

    JestTestRunConfigurationType() {
        super("com.obriro.nodejs.JestTestRunner",
                NodeJsBundle.message("jest.test.debug.run.config.name"),
                NodeJsBundle.message("jest.test.debug.run.config.description"),
                NotNullLazyValue.createValue(() -> NodeJSIcons.Jest));
        addFactory(new ConfigurationFactory(this) {
            @Override
            public Icon getIcon() {
                return JestTestRunConfigurationType.this.getIcon();
            }

            @Override
            public @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project) {
                JestTestRunConfiguration configuration = new JestTestRunConfiguration(project,
                        this, JestTestRunConfigurationType.this.getDisplayName());
                // Template configurations start in the project base path, which
                // Project.getBasePath may report as null.
                configuration.setWorkingDirectory(project.getBasePath());
                return configuration;
            }

            @Override
            public Class<? extends BaseState> getOptionsClass() {
                return JestTestRunConfigurationOptions.class;
            }

            @Override
            public @NotNull String getId() {
                // The factory id repeats the type id given to the super constructor.
                return "com.obriro.nodejs.JestTestRunner";
            }
        });
    }
}
