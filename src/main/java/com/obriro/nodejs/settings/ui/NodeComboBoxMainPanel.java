/*
 * A panel that acts for one text field: focus and key listeners added to it are registered on the
 * text field instead, and focus requests are passed on to it. It also keeps itself unfocusable and
 * borderless whatever callers pass to setFocusable or setBorder.
 */
package com.obriro.nodejs.settings.ui;

import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.JBUI;

import java.awt.LayoutManager;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.swing.JPanel;
import javax.swing.border.Border;

public class NodeComboBoxMainPanel extends JPanel {
    private final JBTextField packageTextField;

    /**
     * Uses super.setBorder directly; the override would give the same empty border.
     */
    public NodeComboBoxMainPanel(LayoutManager layout, JBTextField packageTextField) {
        super(layout);
        super.setBorder(JBUI.Borders.empty());
        this.packageTextField = packageTextField;
    }

    /**
     * Listeners never attach to the panel itself, so removeFocusListener must also target the text
     * field to find them.
     */
    @Override
    public synchronized void addFocusListener(FocusListener l) {
        this.packageTextField.addFocusListener(l);
    }

    @Override
    public synchronized void removeFocusListener(FocusListener l) {
        this.packageTextField.removeFocusListener(l);
    }

    /**
     * The argument is ignored, so no caller can make the panel focusable.
     */
    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(false);
    }

    /**
     * Any border passed in is replaced by an empty one.
     */
    @Override
    public void setBorder(Border border) {
        super.setBorder(JBUI.Borders.empty());
    }

    @Override
    public void requestFocus() {
        this.packageTextField.requestFocus();
    }

    @Override
    public synchronized void addKeyListener(KeyListener l) {
        this.packageTextField.addKeyListener(l);
    }

    @Override
    public synchronized void removeKeyListener(KeyListener l) {
        this.packageTextField.removeKeyListener(l);
    }
}
