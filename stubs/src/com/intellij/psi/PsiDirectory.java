/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;

/** A directory as a PSI element. */
public final class PsiDirectory implements PsiElement {
    private final Project project;
    private final VirtualFile dir;

    public PsiDirectory(Project project, VirtualFile dir) { this.project = project; this.dir = dir; }

    public VirtualFile getVirtualFile() { return dir; }
    public String getName() { return dir.getName(); }

    public PsiDirectory getParentDirectory() {
        VirtualFile p = dir.getParent();
        return p == null ? null : new PsiDirectory(project, p);
    }

    @Override public Project getProject() { return project; }
    @Override public PsiFile getContainingFile() { return null; }
    @Override public PsiElement getParent() { return getParentDirectory(); }
    @Override public PsiElement[] getChildren() { return EMPTY_ARRAY; }
    @Override public String getText() { return null; }
    @Override public TextRange getTextRange() { return null; }
    @Override public int getTextOffset() { return -1; }
    @Override public boolean isValid() { return dir.isValid(); }

    @Override
    public boolean equals(Object o) { return o instanceof PsiDirectory d && d.dir.equals(dir); }

    @Override
    public int hashCode() { return dir.hashCode(); }

    @Override
    public String toString() { return "PsiDirectory:" + dir.getPath(); }
}
