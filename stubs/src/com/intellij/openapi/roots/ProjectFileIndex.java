/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** Where a file lies in the project: under the single content root (the project folder) or not; no libraries. */
public class ProjectFileIndex {
    private final ProjectRootManager roots;

    private ProjectFileIndex(Project project) {
        roots = ProjectRootManager.getInstance(project);
    }

    public static ProjectFileIndex getInstance(Project project) {
        return new ProjectFileIndex(project);
    }

    public VirtualFile getContentRootForFile(VirtualFile file, boolean honorExclusion) {
        String path = file.getPath();
        for (VirtualFile root : roots.getContentRoots()) {
            String r = root.getPath();
            if (path.equals(r) || path.startsWith(r.endsWith("/") ? r : r + "/")) return root;
        }
        return null;
    }

    public VirtualFile getSourceRootForFile(VirtualFile file) {
        return null;
    }

    public boolean isInLibrary(VirtualFile file) {
        return false;
    }
}
