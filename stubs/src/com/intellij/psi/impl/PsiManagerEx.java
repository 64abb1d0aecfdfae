/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.file.impl.FileManager;

import java.util.Map;
import java.util.WeakHashMap;

public class PsiManagerEx extends PsiManager {
    private static final Map<Project, PsiManagerEx> INSTANCES = new WeakHashMap<>();
    private final Project project;
    private final FileManager fileManager;

    private PsiManagerEx(Project project) {
        this.project = project;
        this.fileManager = new FileManager(project);
    }

    /**
     * Creates one manager per project on first request, unlike the platform, where it is a project
     * service.
     */
    public static PsiManagerEx getInstanceEx(Project project) {
        synchronized (INSTANCES) { return INSTANCES.computeIfAbsent(project, PsiManagerEx::new); }
    }

    public FileManager getFileManager() { return fileManager; }

    @Override public Project getProject() { return project; }
    @Override public PsiFile findFile(VirtualFile file) { return fileManager.findFile(file); }
}
