/*
 * Factory that the npm configuration type registers: it produces npm run configurations, ties
 * their stored options to NpmRunConfigurationOptions, and reuses the type's id as its own.
 */
package com.obriro.nodejs.npm.configuration;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.components.BaseState;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NpmRunConfigurationFactory extends ConfigurationFactory {

	public NpmRunConfigurationFactory(@NotNull ConfigurationType type) {
		super(type);
	}

	@Override
	public @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project) {
		// The template that new npm configurations start from is named "npm".
		return new NpmRunConfiguration(project, this, "npm");
	}

	@Override
	public @NotNull String getId() {
		// Borrows the type's id, so the factory id equals NpmRunConfigurationType.ID and stays
		// stable if the class is renamed.
		return this.getType().getId();
	}

	@Nullable
	@Override
	public Class<? extends BaseState> getOptionsClass() {
		// Tells the platform which state class holds this configuration's persisted fields.
		return NpmRunConfigurationOptions.class;
	}

	@Override
	public boolean isEditableInDumbMode() {
		// Lets users edit npm configurations while the IDE is still indexing.
		return true;
	}

}
