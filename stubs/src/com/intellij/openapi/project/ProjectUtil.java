/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public final class ProjectUtil {
    private ProjectUtil() {
    }

    /** The project folder, or null (default project, or a folder that is gone). */
    public static VirtualFile guessProjectDir(Project project) {
        if (project == null || project.getBasePath() == null) return null;
        return LocalFileSystem.getInstance().findFileByPath(project.getBasePath());
    }
}
