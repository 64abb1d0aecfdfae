/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiManagerEx;

public abstract class PsiManager {
    public static PsiManager getInstance(Project project) { return PsiManagerEx.getInstanceEx(project); }

    public abstract Project getProject();

    /** The parsed file: JSON files give a JsonFile, JavaScript/TypeScript files a JsFile, others plain text. */
    public abstract PsiFile findFile(VirtualFile file);
}
