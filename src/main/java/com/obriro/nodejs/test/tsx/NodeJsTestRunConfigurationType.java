/*
 * Registers the TSX test run configuration type with the IDE under a fixed id, display name and
 * description, with an icon loaded lazily. It supplies one factory that creates the
 * configurations. That factory gives new templates the project base path as their working
 * directory, and names NodeJsTestRunConfigurationOptions as the class that holds their saved
 * settings.
 */
package com.obriro.nodejs.test.tsx;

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

public final class NodeJsTestRunConfigurationType extends ConfigurationTypeBase {

    /**
     * Returns the instance the platform registered rather than a new one; the constructor is
     * package-private.
     */
    public static NodeJsTestRunConfigurationType getInstance() {
        return ConfigurationTypeUtil.findConfigurationType(NodeJsTestRunConfigurationType.class);
    }

    NodeJsTestRunConfigurationType() {
        super(
                "com.obriro.nodejs.TestRunner",
                NodeJsBundle.message("test.debug.run.config.name"),
                NodeJsBundle.message("test.debug.run.config.description"),
                NotNullLazyValue.createValue(() -> NodeJSIcons.TestRunner)
        );

        addFactory(new ConfigurationFactory(this) {
            @Override
            public Icon getIcon() {
                return NodeJsTestRunConfigurationType.this.getIcon();
            }

            @Override
            public @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project) {
                NodeJsTestRunConfiguration configuration = new NodeJsTestRunConfiguration(
                        project, this, NodeJsTestRunConfigurationType.this.getDisplayName());
                // The base path can be null for projects without one, in which case the working
                // directory starts unset.
                configuration.setWorkingDirectory(project.getBasePath());
                return configuration;
            }

            @Override
            public Class<? extends BaseState> getOptionsClass() {
                // Tells the platform which state class to create and persist for configurations
                // made by this factory.
                return NodeJsTestRunConfigurationOptions.class;
            }

            @Override
            public @NotNull String getId() {
                // Uses the same string as the type id, which identifies this factory when saved
                // configurations are loaded.
                return "com.obriro.nodejs.TestRunner";
            }
        });
    }
}
