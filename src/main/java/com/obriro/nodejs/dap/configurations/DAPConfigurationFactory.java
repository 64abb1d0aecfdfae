/*
 * Creates DAP run configurations and describes how they are stored. The template starts with an
 * empty name and uses the guessed project directory as its working directory when one exists.
 * Template values are then loaded on top. The factory reuses its type's id, keeps options in
 * DAPRunConfigurationOptions and allows editing during indexing.
 */
package com.obriro.nodejs.dap.configurations;

import com.obriro.nodejs.utils.TemplatesUtils;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.components.BaseState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DAPConfigurationFactory extends ConfigurationFactory {
    public DAPConfigurationFactory(@NotNull ConfigurationType type) {
        super(type);
    }

    @NotNull
    @Override
    public String getId() {
        // The factory id is the type id, so both share one identifier.
        return getType().getId();
    }

    @NotNull
    @Override
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        final DAPRunConfiguration config = new DAPRunConfiguration(project, this, "");

        // guessProjectDir can return null, and then the working directory stays unset.
        final VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
        if (projectDir != null) {
            config.setWorkingDirectory(projectDir.getPath());
        }

        // This runs after the working directory is set, so anything it applies is applied last.
        TemplatesUtils.loadFromTemplate(config);
        return config;
    }

    @Nullable
    @Override
    public Class<? extends BaseState> getOptionsClass() {
        return DAPRunConfigurationOptions.class;
    }

    @Override
    public boolean isEditableInDumbMode() {
        // The configuration can be edited while indexes are still being built.
        return true;
    }
}
