/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.EditorColorsScheme;

import javax.swing.JComponent;

public interface Editor {
    Document getDocument();

    boolean isDisposed();

    InlayModel getInlayModel();

    FoldingModel getFoldingModel();

    JComponent getContentComponent();

    int getAscent();

    EditorColorsScheme getColorsScheme();
}
