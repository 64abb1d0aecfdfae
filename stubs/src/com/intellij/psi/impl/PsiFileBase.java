/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

/** A parsed file (a plain-text file has no children); it lies in its directory. */
public class PsiFileBase extends PsiElementBase implements PsiFile {
    private final Project project;
    private final VirtualFile file;
    private final String text;

    public PsiFileBase(Project project, VirtualFile file, String text) {
        super(0, text.length());
        this.project = project;
        this.file = file;
        this.text = text;
    }

    @Override public Project getProject() { return project; }
    @Override public VirtualFile getVirtualFile() { return file; }
    @Override public String getText() { return text; }
    @Override public PsiFile getContainingFile() { return this; }

    @Override
    public PsiDirectory getContainingDirectory() {
        VirtualFile dir = file == null ? null : file.getParent();
        return dir == null ? null : new PsiDirectory(dir);
    }

    @Override
    public String toString() { return getClass().getSimpleName() + ":" + (file == null ? "" : file.getName()); }
}
