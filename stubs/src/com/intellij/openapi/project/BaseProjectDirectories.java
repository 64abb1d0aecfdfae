/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.VirtualFile;

/** The project's base directories: its folder. */
public final class BaseProjectDirectories {
    private final Project project;

    private BaseProjectDirectories(Project project) {
        this.project = project;
    }

    public static BaseProjectDirectories getInstance(Project project) {
        return new BaseProjectDirectories(project);
    }

    /** The base directory holding the file, or null. */
    public VirtualFile getBaseDirectoryFor(VirtualFile file) {
        VirtualFile dir = ProjectUtil.guessProjectDir(project);
        if (dir == null) return null;
        String root = dir.getPath(), path = file.getPath();
        return path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/") ? dir : null;
    }
}
