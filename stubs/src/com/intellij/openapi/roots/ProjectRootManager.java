/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;

/** The project's content roots: its folder. */
public class ProjectRootManager {
    private final Project project;

    private ProjectRootManager(Project project) {
        this.project = project;
    }

    public static ProjectRootManager getInstance(Project project) {
        return new ProjectRootManager(project);
    }

    public VirtualFile[] getContentRoots() {
        VirtualFile dir = ProjectUtil.guessProjectDir(project);
        return dir == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{dir};
    }
}
