/*
 * Base for generators that create a project from NPX commands. Project generation is passed
 * straight to the processor's generate. Subclasses supply their own command list and package names
 * in place of the empty list and the single npx default.
 */
package com.obriro.nodejs.wizard.generator;

import com.obriro.nodejs.boilerplate.npx.NpxCommand;
import com.obriro.nodejs.settings.NpmGeneratorSettings;
import com.obriro.nodejs.wizard.processor.NpmProjectProcessor;
import com.intellij.ide.util.projectWizard.WebProjectTemplate;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A project generator based on NPX commands.
 *
 * @param <T> the {@link NpmGeneratorSettings} type
 */
public abstract class NpxAbstractPackageProjectGenerator<T extends NpmGeneratorSettings>
        extends WebProjectTemplate<T>
        implements NpmProjectProcessor<T> {

    @Override
    public void generateProject(
            @NotNull Project project,
            @NotNull VirtualFile projectDir,
            @NotNull T settings,
            @NotNull Module module) {
        // The processor's generate takes the settings first, so the arguments are reordered here
        // compared with generateProject.
        generate(settings, project, projectDir, module);
    }

    @Override
    public @NotNull List<NpxCommand> getNpxCommands() {
        // No NPX commands by default.
        return Collections.emptyList();
    }

    /**
     * Defaults to the single name npx, and subclasses can return other names.
     */
    protected List<String> npxPackageNames() {
        return List.of("npx");
    }
}
