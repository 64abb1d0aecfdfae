/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;

/** What a file chooser may pick. */
public class FileChooserDescriptor {
    private final boolean chooseFiles;
    private final boolean chooseFolders;
    private boolean showHiddenFiles;
    private String title;

    /**
     * Keeps only the first two flags and ignores the jar and multiple-choice ones, unlike the
     * platform's descriptor.
     */
    public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars,
                                 boolean chooseJarsAsFiles, boolean chooseJarContents, boolean chooseMultiple) {
        this.chooseFiles = chooseFiles;
        this.chooseFolders = chooseFolders;
    }

    public boolean isChooseFiles() {
        return chooseFiles;
    }

    public boolean isChooseFolders() {
        return chooseFolders;
    }

    public boolean isShowHiddenFiles() {
        return showHiddenFiles;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Accepts any non-null file, without the platform's checks on file kind.
     */
    public boolean isFileSelectable(VirtualFile file) {
        return file != null;
    }

    public FileChooserDescriptor withShowHiddenFiles(boolean show) {
        showHiddenFiles = show;
        return this;
    }

    public FileChooserDescriptor withTitle(String title) {
        this.title = title;
        return this;
    }

    /** The stand-in's file dialog shows no description. */
    public FileChooserDescriptor withDescription(String description) {
        return this;
    }
}
