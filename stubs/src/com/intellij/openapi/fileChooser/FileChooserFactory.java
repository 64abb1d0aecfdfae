/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.Disposable;
import java.io.File;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class FileChooserFactory {
    private static final FileChooserFactory INSTANCE = new FileChooserFactory();

    public static FileChooserFactory getInstance() {
        return INSTANCE;
    }

    /** Path completion while typing is not offered by the stand-in; the browse dialog is. */
    public void installFileCompletion(JTextField field, FileChooserDescriptor descriptor, boolean showHidden, Disposable parent) {
    }

    /** Shows a Swing file dialog for the descriptor; returns the chosen path, or null when cancelled. */
    public String choose(FileChooserDescriptor descriptor, java.awt.Component parent, String initialPath) {
        JFileChooser chooser = new JFileChooser(initialPath == null || initialPath.isBlank() ? null : new File(initialPath));
        chooser.setFileSelectionMode(descriptor.isChooseFolders()
                ? (descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY)
                : JFileChooser.FILES_ONLY);
        chooser.setFileHidingEnabled(!descriptor.isShowHiddenFiles());
        if (descriptor.getTitle() != null) chooser.setDialogTitle(descriptor.getTitle());
        return chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile().getPath() : null;
    }
}
