/*
 * Declares one check that decides whether a given file in a project is supported.
 */
package com.obriro.nodejs.dap.configurations;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public interface DAPSupportable {
    boolean isSupportedFile(@NotNull VirtualFile file, @NotNull Project project);
}
