/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Set;

/** The project's base directories: its folder. */
public final class BaseProjectDirectories {
    private final Project project;

    private BaseProjectDirectories(Project project) {
        this.project = project;
    }

    public static BaseProjectDirectories getInstance(Project project) {
        return new BaseProjectDirectories(project);
    }

    public Set<VirtualFile> getBaseDirectories() {
        VirtualFile dir = ProjectUtil.guessProjectDir(project);
        return dir == null ? Set.of() : Set.of(dir);
    }

    /** The base directory holding the file, or null. */
    public VirtualFile getBaseDirectoryFor(VirtualFile file) {
        for (VirtualFile dir : getBaseDirectories()) {
            String root = dir.getPath();
            String path = file.getPath();
            if (path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/")) return dir;
        }
        return null;
    }
}
