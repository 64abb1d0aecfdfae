/*
 * Drives npm-based project generation. generate flags the project with the GENERATING key at once,
 * and after the project opens it sets the Node.js interpreter. It then works on a pooled thread:
 * it gets the runner from getRunnable, deletes a directory through NodePlatformUtils, runs the
 * runner through the inherited generate, and commits the module model. configureProject later
 * opens the generated package.json in an editor. The addNpmRunConfiguration helpers create an npm
 * run configuration and make it the selected one.
 */
package com.obriro.nodejs.wizard.processor;

import com.obriro.nodejs.boilerplate.npm.NpmCommand;
import com.obriro.nodejs.boilerplate.npx.NpxCommand;
import com.obriro.nodejs.interpreter.NodeJsInterpreterManager;
import com.obriro.nodejs.npm.configuration.NpmRunConfigurationBuilder;
import com.obriro.nodejs.settings.NpmGeneratorSettings;
import com.obriro.nodejs.utils.NodePlatformUtils;
import com.obriro.nodejs.utils.PackageJsonUtil;
import com.obriro.nodejs.wizard.generator.NpmPackageProjectGenerator;
import com.obriro.nodejs.wizard.runner.NotificationThrowableRunner;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NpmProjectProcessor<T extends NpmGeneratorSettings> extends WebProjectProcessor<T> {
    /**
     * Project user-data flag read by isGenerating; a key that was never set reads as null and
     * counts as false.
     */
    Key<Boolean> GENERATING = Key.create(NpmPackageProjectGenerator.class.getSimpleName() + ".generating");

    @NotNull List<NpxCommand> getNpxCommands();

    static boolean isGenerating(@NotNull Project project) {
        Boolean generating = GENERATING.get(project);
        return Boolean.TRUE.equals(generating);
    }

    default void generate(T generatorSettings, Project project, VirtualFile projectDir, @NotNull Module module) {
        // Set synchronously, before the deferred work, so isGenerating reports true while the
        // project is still opening.
        GENERATING.set(project, true);
        StartupManager.getInstance(project).runAfterOpened(() -> {
            NodeJsInterpreterManager.getInstance(project).setInterpreterRef(generatorSettings.getNodeJsInterpreterRef());
            ApplicationManager.getApplication().executeOnPooledThread(() -> {
                // The runner is obtained before the directory cleanup, and the module is committed
                // only after the runner returns. Because the inherited generate catches
                // ExecutionException and only notifies, the commit happens even when generation
                // failed.
                NotificationThrowableRunner<ExecutionException> consoleRunnable = getRunnable(project, generatorSettings, projectDir);
                NodePlatformUtils.deleteObriRoDir(projectDir);
                generate(project, consoleRunnable);
                commitModel(module, projectDir, consoleRunnable);
            });
        });
    }

    @Override
    default void configureProject(@NotNull Project project, @Nullable VirtualFile projectDir) {
        // Deferred to the UI thread; passing the project's disposed condition drops the call if
        // the project is closed first.
        ApplicationManager.getApplication().invokeLater(() -> {
            VirtualFile childPackageJsonFile = PackageJsonUtil.findChildPackageJsonFile(projectDir);
            if (childPackageJsonFile != null) {
                // Only package.json is opened; if PackageJsonUtil finds none, nothing is navigated
                // to.
                Navigatable navigatable = PsiNavigationSupport.getInstance().createNavigatable(project, childPackageJsonFile, -1);

                if (navigatable.canNavigate()) {
                    // The true argument asks the editor to take focus.
                    navigatable.navigate(true);
                }
            }

        }, project.getDisposed());
    }

    default void addNpmRunConfiguration(@NotNull Project project, @NotNull VirtualFile projectDir, @NotNull String configName, @NotNull NpmCommand npmCommand) {
        // Converts the command into a script name through getCliOption and defers to the string
        // overload.
        addNpmRunConfiguration(project, projectDir, configName, npmCommand.getCliOption(false));
    }

    default void addNpmRunConfiguration(@NotNull Project project,
                                        @NotNull VirtualFile projectDir,
                                        @NotNull String configName,
                                        @NotNull String scriptName) {
        RunManager runManager = RunManager.getInstance(project);
        RunnerAndConfigurationSettings startConfiguration =
                new NpmRunConfigurationBuilder(project)
                        .createRunConfiguration(configName, scriptName, projectDir);
        // The newly built configuration replaces whatever run configuration was selected.
        runManager.setSelectedConfiguration(startConfiguration);
    }
}
