/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.util;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

public class PsiNavigationSupport {
    private static final PsiNavigationSupport INSTANCE = new PsiNavigationSupport();

    public static PsiNavigationSupport getInstance() { return INSTANCE; }

    /** Navigating opens the file in the project's editors. */
    public Navigatable createNavigatable(Project project, VirtualFile file, int offset) {
        return new Navigatable() {
            @Override
            public void navigate(boolean requestFocus) {
                FileEditorManager.getInstance(project).openFile(file, offset);
            }

            @Override
            public boolean canNavigate() { return file.isValid(); }
        };
    }
}
