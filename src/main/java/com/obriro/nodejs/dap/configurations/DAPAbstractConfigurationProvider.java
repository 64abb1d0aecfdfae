/*
 * Builds run configurations from an editor context for JavaScript and TypeScript files, and
 * decides whether an existing configuration matches that context. Setup and matching both resolve
 * the context to a file and project through findFileAndProject and stop with false when that
 * yields null. The adapter manager singleton then fills the configuration or looks up a stored
 * one.
 */
package com.obriro.nodejs.dap.configurations;

import com.obriro.nodejs.dap.DAPAdapterManager;
import com.obriro.nodejs.dap.DAPUtils;
import com.intellij.execution.Location;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public abstract class DAPAbstractConfigurationProvider<T extends DAPRunConfiguration> extends LazyRunConfigurationProducer<T> {
    /**
     * Finds the file and the project of the context's location, or null if either is unavailable
     */
    protected Pair<VirtualFile, Project> findFileAndProject(@NotNull ConfigurationContext context) {
        final Location<PsiElement> location = context.getLocation();
        if (location == null) {
            return null;
        }

        final VirtualFile file = location.getVirtualFile();
        if (file == null) {
            return null;
        }

        final Project project = location.getProject();
        // A disposed project counts as unusable, just like a missing location or file, so no
        // configuration is produced for it.
        if (project.isDisposed()) {
            return null;
        }

        return Pair.create(file, project);
    }

    @Override
    protected boolean setupConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context, @NotNull Ref<PsiElement> sourceElement) {
        Pair<VirtualFile, Project> pair = findFileAndProject(context);
        if (pair == null) {
            return false;
        }
        final String fileName = pair.first.getName();
        // The check is by name suffix only: "main.js" passes, while "index.tsx" or "app.mjs"
        // return false before the adapter manager is asked.
        if (!fileName.endsWith(".js") && !fileName.endsWith(".ts")) {
            return false;
        }
        // Whether the producer succeeds depends entirely on what prepareConfiguration returns.
        return DAPAdapterManager.getInstance().prepareConfiguration(configuration, pair.first, pair.second);
    }

    @Override
    public boolean isConfigurationFromContext(@NotNull T configuration, @NotNull ConfigurationContext context) {
        final Pair<VirtualFile, Project> pair = findFileAndProject(context);
        if (pair == null) {
            return false;
        }

        final DAPRunConfiguration existingConfiguration = DAPAdapterManager.getInstance().findExistingConfigurationFor(pair.first, pair.second, true);
        if (existingConfiguration == null) {
            // With no stored configuration, the candidate matches only if it supports the file and
            // its stored file equals the path from DAPUtils.getFilePath. An unsupported file falls
            // through to the final line and gives false.
            boolean isSupportedFile = configuration.isSupportedFile(pair.first, configuration.getProject());
            if (isSupportedFile) {
                final String existingFile = configuration.getFile();
                return DAPUtils.getFilePath(pair.first).equals(existingFile);
            }
        }

        // When a stored configuration exists, the candidate matches only if it has the same name.
        return existingConfiguration != null && existingConfiguration.getName().equals(configuration.getName());
    }
}
