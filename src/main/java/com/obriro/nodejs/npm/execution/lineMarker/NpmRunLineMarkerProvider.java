/*
 * Adds a run gutter icon beside each script key inside the "scripts" object of package.json.
 * Clicking it builds a temporary npm configuration that runs that script from the file's directory
 * with the project's Node interpreter, then starts it with the default Run executor. getInfo
 * filters elements through the two static checks, and the click action uses runNpmScript, which
 * calls createConfiguration.
 */
package com.obriro.nodejs.npm.execution.lineMarker;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.npm.NpmCommand;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.NodeJsInterpreterManager;
import com.obriro.nodejs.npm.configuration.NpmRunConfiguration;
import com.obriro.nodejs.npm.configuration.NpmRunConfigurationFactory;
import com.obriro.nodejs.npm.configuration.NpmRunConfigurationType;
import com.intellij.execution.Executor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.icons.AllIcons;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NpmRunLineMarkerProvider extends RunLineMarkerContributor {

	private static final String JSON_FILE_EXTENSION = "json";
	private static final String PACKAGE_JSON_FILE_NAME = "package.json";
	private static final String SCRIPTS_PROPERTY_NAME = "scripts";

	@Override
	public @Nullable RunLineMarkerContributor.Info getInfo(@NotNull PsiElement element) {
		// The cheap file-name check runs first, so elements outside package.json never reach the
		// PSI tree walks.
		if (!isFromPackageJsonFile(element)) {
			return null;
		}
		if (!isFromScriptCommand(element)) {
			return null;
		}
		// A new action is built per marker and captures this element, so every icon runs its own
		// script.
		AnAction runNpmAction = new AnAction("Run npm", "Run npm", AllIcons.Actions.Execute) {
			@Override
			public void actionPerformed(@NotNull AnActionEvent e) {
				Project project = e.getProject();
				if (project == null) {
					return;
				}
				// The script name is read when the icon is clicked, from the property around the
				// captured element; for "build": "tsc" it is "build".
				JsonProperty scriptProperty = PsiTreeUtil.getParentOfType(element, JsonProperty.class);
				if (scriptProperty == null) {
					return;
				}
				String scriptName = scriptProperty.getName();
				runNpmScript(project, element, scriptName);
			}
		};
		// Shows the run icon with the single run action and a localized tooltip.
		return new RunLineMarkerContributor.Info(AllIcons.RunConfigurations.TestState.Run, new AnAction[] { runNpmAction }, e -> NodeJsBundle.message("npm.run.line.marker.run.text"));
	}

	private void runNpmScript(Project project, PsiElement element, String scriptName) {
		RunManager runManager = RunManager.getInstance(project);
		NpmRunConfiguration configuration = createConfiguration(project, element, scriptName);
		// Wraps the already built configuration in settings instead of using a factory template,
		// so the script, command and paths set earlier are kept.
		RunnerAndConfigurationSettings settings = runManager.createConfiguration(configuration, configuration.getFactory());
		// Runs straight away without opening the configuration editor first.
		settings.setEditBeforeRun(false);
		// Marked temporary, so it appears in the run list without being saved as a permanent
		// configuration.
		runManager.setTemporaryConfiguration(settings);
		Executor executor = DefaultRunExecutor.getRunExecutorInstance();
		ProgramRunnerUtil.executeConfiguration(project, settings, executor);
	}

	private NpmRunConfiguration createConfiguration(Project project, PsiElement element, String scriptName) {
		NpmRunConfigurationType type = NpmRunConfigurationType.getInstance();
		// The cast holds because the type registers only NpmRunConfigurationFactory at index 0.
		NpmRunConfigurationFactory factory = (NpmRunConfigurationFactory) type.getConfigurationFactories()[0];
		// The name includes the script, for example "npm [build]".
		NpmRunConfiguration config = new NpmRunConfiguration(project, factory, "npm [" + scriptName + "]");
		config.setSelectedScriptName(scriptName);
		config.setCommand(NpmCommand.RUN_SCRIPT.getCliOption(false));
		// The working directory is the folder that holds package.json, so npm finds that manifest.
		VirtualFile workingDirectory = element.getContainingFile().getContainingDirectory().getVirtualFile();
		config.setWorkingDirectory(workingDirectory.getPath());
		// Unlike the working directory, this is the path of the package.json file itself.
		config.setProjectPathOnTarget(element.getContainingFile().getVirtualFile().getPath());
		// When the project has no Node interpreter, no reference name is set and the configuration
		// keeps its default.
		String referenceName = getNodeInterpreterReferenceName(project);
		if (referenceName != null) {
			config.setReferenceName(referenceName);
		}
		return config;
	}

	/**
	 * Returns the reference name of the project's selected Node interpreter, or null when none is
	 * chosen.
	 */
	private @Nullable String getNodeInterpreterReferenceName(Project project) {
		NodeJsInterpreterManager interpreterManager = NodeJsInterpreterManager.getInstance(project);
		NodeJsInterpreter interpreter = interpreterManager.getInterpreter();
		if (interpreter != null) {
			return interpreter.getReferenceName();
		}
		return null;
	}

	/**
	 * Elements without a file, or whose file has no backing virtual file (such as in-memory PSI),
	 * are rejected; only a file named exactly "package.json" passes.
	 */
	private static boolean isFromPackageJsonFile(@NotNull PsiElement element) {
		PsiFile psiFile = element.getContainingFile();
		if (psiFile == null) {
			return false;
		}
		VirtualFile virtualFile = psiFile.getVirtualFile();
		if (virtualFile == null) {
			return false;
		}
		return JSON_FILE_EXTENSION.equals( virtualFile.getExtension() ) && PACKAGE_JSON_FILE_NAME.equals(
				virtualFile.getName() );
	}

	/**
	 * Accepts only the key literal of a string-valued property that sits directly in the object of
	 * a property named "scripts". For "scripts": {"build": "tsc"} the literal "build" passes,
	 * while "tsc" fails because it differs from the property name.
	 */
	private static boolean isFromScriptCommand(@NotNull PsiElement element) {
		JsonProperty property = PsiTreeUtil.getParentOfType(element, JsonProperty.class);
		if (property == null) {
			return false;
		}
		// Entries whose value is an object, array, number or similar get no marker.
		if (! (property.getValue() instanceof JsonStringLiteral)) {
			return false;
		}
		if (element instanceof JsonStringLiteral stringLiteral) {
			// The key literal is told apart from the value literal by comparing its text with the
			// property name.
			if (!stringLiteral.getValue().equals(property.getName())) {
				return false;
			}
			// This is the object that holds the script entries, one level above the script
			// property.
			JsonObject parentObject = PsiTreeUtil.getParentOfType(property, JsonObject.class);
			if (parentObject == null) {
				return false;
			}
			// The property that owns that object must be named "scripts"; nested objects elsewhere
			// in package.json are ignored.
			JsonProperty scriptsProperty = PsiTreeUtil.getParentOfType(parentObject, JsonProperty.class);
			if (scriptsProperty == null) {
				return false;
			}
			return SCRIPTS_PROPERTY_NAME.equals(scriptsProperty.getName());
		}
		return false;
	}
}
