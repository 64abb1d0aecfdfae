/*
 * Creates an npm package project by running a console process with the chosen Node.js interpreter
 * and package. It registers under the id NodeJS and supplies its own settings peer. Both wizard
 * generation and module configuration go through the inherited generateProject. getRunnable builds
 * the console runnable and hooks afterGeneration onto the end of the process.
 */
package com.obriro.nodejs.wizard.generator;

import com.obriro.nodejs.NodeJSIcons;
import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.settings.NpmGeneratorSettings;
import com.obriro.nodejs.wizard.runner.ConsoleGeneratorRunnable;
import com.obriro.nodejs.wizard.runner.NotificationThrowableRunner;
import com.obriro.nodejs.wizard.ui.NpmPackageGeneratorPeer;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class NpmPackageProjectGenerator
        extends NpxAbstractPackageProjectGenerator<NpmGeneratorSettings> {

    @Override
    public String getId() {
        return "NodeJS";
    }
    @Override
    public @NotNull String getName() {
        return NodeJsBundle.message("npm.init.generator.name");
    }

    @Override
    public String getDescription() {
        return NodeJsBundle.message("npm.init.generator.name");
    }

    @Override
    public Icon getIcon() {
        return NodeJSIcons.NodeJs;
    }

    @Override
    public void configureModule(
            @NotNull Module module,
            @NotNull VirtualFile projectDir,
            @NotNull NpmGeneratorSettings npmGeneratorSettings) {
        // Module configuration reuses the full project generation path, taking the project from
        // the module, so both paths produce the same result.
        generateProject(module.getProject(),
                projectDir,
                npmGeneratorSettings,
                module);
    }

    @Override
    public @NotNull ProjectGeneratorPeer<NpmGeneratorSettings> createPeer() {
        // The peer is given this generator, so the settings UI is built around this generator.
        return new NpmPackageGeneratorPeer(this);
    }

    @Override
    public @NotNull NotificationThrowableRunner<ExecutionException> getRunnable(
            @NotNull Project project,
            @NotNull NpmGeneratorSettings npmGeneratorSettings,
            @NotNull VirtualFile projectDir) {
        // The interpreter reference is resolved against the target project when the runnable is
        // built, not later when it runs.
        NodeJsInterpreter nodeJsInterpreter = npmGeneratorSettings.getNodeJsInterpreterRef().resolve(project);

        NodePackage nodePackage = npmGeneratorSettings.getNodePackage();
        ConsoleGeneratorRunnable runnable = new ConsoleGeneratorRunnable(
                project,
                nodeJsInterpreter,
                nodePackage,
                projectDir);

        // The consumer receives the process handler when generation finishes and forwards it to
        // afterGeneration, together with the project and directory captured here.
        runnable.addAfterGenerationConsumer((processHandler) -> {
            afterGeneration(project, projectDir, processHandler);
        });

        // The ConsoleGeneratorRunnable is returned as a NotificationThrowableRunner whose failures
        // are ExecutionExceptions.
        return runnable;
    }
}
