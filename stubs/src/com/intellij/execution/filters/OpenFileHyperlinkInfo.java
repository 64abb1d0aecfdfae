/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** A link to a place in a file (line and column 0-based; shown 1-based). */
public class OpenFileHyperlinkInfo implements HyperlinkInfo {
    private final VirtualFile file;
    private final int line;
    private final int column;

    public OpenFileHyperlinkInfo(VirtualFile file, int line, int column) {
        this.file = file;
        this.line = line;
        this.column = column;
    }

    /** Without an editor, following the link shows its target. */
    @Override
    public void navigate(Project project) {
        System.out.println("Open " + this);
    }

    @Override
    public String toString() {
        return file.getPath() + ":" + (Math.max(line, 0) + 1) + ":" + (Math.max(column, 0) + 1);
    }
}
