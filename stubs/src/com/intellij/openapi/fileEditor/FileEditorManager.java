/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** A project's editors; opening a file in this headless host prints "Opened <path>[:offset]". */
public class FileEditorManager {
    public static FileEditorManager getInstance(Project project) {
        return project.getService(FileEditorManager.class);
    }

    public void openFile(VirtualFile file, int offset) {
        System.out.println("Opened " + file.getPath() + (offset >= 0 ? ":" + offset : ""));
    }
}
