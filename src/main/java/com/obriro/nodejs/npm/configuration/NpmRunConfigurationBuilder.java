/*
 * Creates a named npm run configuration for a script and working directory, then registers it with
 * the project's RunManager. The builder looks up the registered configuration type when it is
 * constructed and uses that type's first factory for every configuration it creates.
 */
package com.obriro.nodejs.npm.configuration;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class NpmRunConfigurationBuilder {

	private final Project project;
	private final NpmRunConfigurationType configurationType;

	public NpmRunConfigurationBuilder(@NotNull Project project) {
		this.project = project;
		this.configurationType = NpmRunConfigurationType.getInstance();
	}

	public @NotNull RunnerAndConfigurationSettings createRunConfiguration(@NotNull String configName,
			@NotNull String scriptName,
			@NotNull VirtualFile workingDir) {
		// NpmRunConfigurationType registers exactly one factory, so index 0 is the npm factory.
		ConfigurationFactory configurationFactory = configurationType.getConfigurationFactories()[0];
		RunManager runManager = RunManager.getInstance(project);
		RunnerAndConfigurationSettings settings = runManager.createConfiguration(configName,
				configurationFactory);
		RunConfiguration configuration = settings.getConfiguration();
		// The working directory and script name are set only when the factory produced an
		// NpmRunConfiguration; any other result is registered without them.
		if (configuration instanceof NpmRunConfiguration npmRunConfiguration) {
			npmRunConfiguration.setWorkingDirectory(workingDir.getPath());
			npmRunConfiguration.setSelectedScriptName(scriptName);
		}

		// Adding the settings makes the configuration persistent and shown in the run list; the
		// same settings object is returned so the caller can select or run it.
		runManager.addConfiguration(settings);
		return settings;
	}
}
