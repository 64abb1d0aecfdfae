/*
 * Registers the browser-debug run configuration type with its id, localized name and description,
 * and browser icon, and attaches one factory. That factory creates template configurations, names
 * the options class the platform must instantiate for them, and reuses the type's icon.
 */
package com.obriro.nodejs.run;

import com.obriro.nodejs.NodeJSIcons;
import com.obriro.nodejs.NodeJsBundle;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.components.BaseState;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class BrowserDebugRunConfigurationType extends ConfigurationTypeBase {
    BrowserDebugRunConfigurationType() {
        super("com.obriro.nodejs.BrowserDebug",
                NodeJsBundle.message("browser.debug.run.config.name"),
                NodeJsBundle.message("browser.debug.run.config.description"),
                NodeJSIcons.BROWSER);
        addFactory(new ConfigurationFactory(this) {
            @Override
            public Icon getIcon() {
                // Delegates to the enclosing type so the factory and the type always show the same
                // icon.
                return BrowserDebugRunConfigurationType.this.getIcon();
            }

            @Override
            public @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project) {
                // Templates take the type's display name and start with the project base path as
                // working directory, which is null for a project without a base path.
                BrowserDebugRunConfiguration configuration = new BrowserDebugRunConfiguration(project, this,
                        BrowserDebugRunConfigurationType.this.getDisplayName());
                configuration.setWorkingDirectory(project.getBasePath());
                return configuration;
            }

            @Override
            public Class<? extends BaseState> getOptionsClass() {
                // This class is what the platform instantiates as configuration state, which the
                // cast in `BrowserDebugRunConfiguration.getOptions` depends on.
                return BrowserDebugRunConfigurationOptions.class;
            }

            @Override
            public @NotNull String getId() {
                // The platform stores this id with configurations made by this factory, so
                // changing it would detach existing saved configurations.
                return "com.obriro.nodejs.BrowserDebug";
            }
        });
    }
}
