/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

/** The directory holding a file. */
public final class PsiDirectory {
    private final VirtualFile dir;

    public PsiDirectory(VirtualFile dir) { this.dir = dir; }

    public VirtualFile getVirtualFile() { return dir; }
}
