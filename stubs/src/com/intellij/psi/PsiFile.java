/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement {
    VirtualFile getVirtualFile();

    PsiDirectory getContainingDirectory();
}
