/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** A place in the code: a PSI element with its project and file. */
public class Location<T extends PsiElement> {
    private final Project project;
    private final T element;

    public Location(Project project, T element) {
        this.project = project;
        this.element = element;
    }

    public T getPsiElement() {
        return element;
    }

    public Project getProject() {
        return project;
    }

    public VirtualFile getVirtualFile() {
        PsiFile file = element.getContainingFile();
        return file == null ? null : file.getVirtualFile();
    }
}
