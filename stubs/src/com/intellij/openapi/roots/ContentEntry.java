/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

/** A content root of a module. */
public class ContentEntry {
    private final VirtualFile file;

    public ContentEntry(VirtualFile file) {
        this.file = file;
    }

    public VirtualFile getFile() {
        return file;
    }

    public String getUrl() {
        return file.getUrl();
    }
}
