/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.vfs;

public abstract class VirtualFileVisitor<T> {
    /** @return false to skip the children of a directory */
    public boolean visitFile(VirtualFile file) { return true; }

    public void afterChildrenVisited(VirtualFile file) {}
}
