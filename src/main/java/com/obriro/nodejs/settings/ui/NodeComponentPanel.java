/*
 * A browse-button wrapper that sets up a single-file chooser for its text field.
 * installBrowseButtonListener builds the chooser settings, adds file-path completion to the given
 * text field, then hands the same settings to the subclass, which attaches the browse action. The
 * subclass also supplies the hint used in the chooser description.
 */
package com.obriro.nodejs.settings.ui;

import com.obriro.nodejs.NodeJsBundle;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.ui.ComponentWithBrowseButton;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

public abstract class NodeComponentPanel<Comp extends JComponent> extends ComponentWithBrowseButton<Comp> {

    /**
     * No action is given to the browse button here; it gets one only when a subclass's
     * addBrowseFolderListener runs.
     */
    public NodeComponentPanel(@NotNull Comp component) {
        super(component, null);
    }

    protected abstract String getHintText();

    protected abstract void addBrowseFolderListener(FileChooserDescriptor fileChooserDescriptor);

    /**
     * Completion and the browse dialog share one descriptor, so both offer the same single-file
     * choices.
     */
    protected void installBrowseButtonListener(@NotNull JTextField textField) {
        var fileChooserDescriptor = createFileChooserDescriptor();
        FileChooserFactory.getInstance().installFileCompletion(textField, fileChooserDescriptor, true, null);
        addBrowseFolderListener(fileChooserDescriptor);
    }

    /**
     * Hidden files are shown. The description is added only when the hint is non-null; a null hint
     * leaves just the title.
     */
    private @NotNull FileChooserDescriptor createFileChooserDescriptor() {
        var fileChooserDescriptor = FileChooserDescriptorFactory.singleFile()
                .withShowHiddenFiles(true);
        fileChooserDescriptor.withTitle(NodeJsBundle.message("dialog.specify.package.manager"));
        final var hintText = getHintText();
        if (hintText != null) {
            fileChooserDescriptor.withDescription(NodeJsBundle.message("dialog.specify.package.manager.description", hintText));
        }
        return fileChooserDescriptor;
    }
}
