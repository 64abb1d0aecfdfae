/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The files open in a project's editors; opening one in this headless host prints "Opened <path>[:offset]". */
public class FileEditorManager {
    private final List<VirtualFile> open = new CopyOnWriteArrayList<>();

    public static FileEditorManager getInstance(Project project) {
        return project.getService(FileEditorManager.class);
    }

    public void openFile(VirtualFile file, int offset) {
        if (!open.contains(file)) open.add(file);
        System.out.println("Opened " + file.getPath() + (offset >= 0 ? ":" + offset : ""));
    }

    public VirtualFile[] getOpenFiles() {
        return open.toArray(VirtualFile[]::new);
    }
}
