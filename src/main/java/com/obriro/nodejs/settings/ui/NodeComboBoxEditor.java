/*
 * Wraps a combo box's editor as a panel holding a borderless text field, a details label and a
 * version label. Each edit of the text field's document calls the subclass's update with the
 * project given at construction, and subclasses use setText and updateDetailsComponentVisibility
 * to refresh the row. Action listeners, text selection and focus all go to the text field, so the
 * panel behaves like a plain text editor to the combo box. The text accessor is only stored here
 * and handed out through its getter.
 */
package com.obriro.nodejs.settings.ui;

import com.obriro.nodejs.utils.UiUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.scale.JBUIScale;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses supply update and decide when the details label is shown.
 */
public abstract class NodeComboBoxEditor<T> implements ComboBoxEditor {
    private final JPanel mainPanel;
    private final JBTextField textField;
    private final SimpleColoredComponent detailsComp;
    private final SimpleColoredComponent versionComp;
    private final TextComponentAccessor<ComboBox<T>> textComponentAccessor;

    public NodeComboBoxEditor(@NotNull Project project, @NotNull TextComponentAccessor<ComboBox<T>> textComponentAccessor) {
        this.textComponentAccessor = textComponentAccessor;

        // A zero minimum size lets the layout shrink the text field fully until
        // updateDetailsComponentVisibility pins a width.
        this.textField = new JBTextField();
        this.textField.setOpaque(false);
        this.textField.setMinimumSize(new Dimension(0, 0));
        this.textField.setBorder(JBUI.Borders.empty());

        // Both labels copy the text field's foreground so the whole row reads in one color.
        Color normalForegroundColor = this.textField.getForeground();
        this.detailsComp = new SimpleColoredComponent();
        this.detailsComp.setOpaque(false);
        this.detailsComp.setForeground(normalForegroundColor);
        this.detailsComp.setIpad(UiUtils.emptyInsets());
        this.detailsComp.setMyBorder(null);
        this.versionComp = new SimpleColoredComponent();
        this.versionComp.setOpaque(false);
        this.versionComp.setForeground(normalForegroundColor);
        this.versionComp.setIpad(UiUtils.emptyInsets());
        this.versionComp.setMyBorder(null);

        // The panel redirects focus and key listeners to the text field and takes its background,
        // so the three parts look like one field.
        this.mainPanel = new NodeComboBoxMainPanel(new GridBagLayout(), this.textField);
        this.mainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        this.mainPanel.setBackground(this.textField.getBackground());

        // The constraint arguments differ per part: the details label gets 1e+100 where the text
        // field gets 1.0 and the version label 0.0; UiUtils.constraints decides how each value is
        // applied.
        this.mainPanel.add(this.textField, UiUtils.constraints(0, 1.0, GridBagConstraints.BOTH, JBUIScale.scale(1)));
        this.mainPanel.add(this.detailsComp, UiUtils.constraints(1, 1e+100, GridBagConstraints.BOTH));
        this.mainPanel.add(this.versionComp, UiUtils.constraints(2, 0.0, GridBagConstraints.NONE));

        // Every insert, remove or change in the document triggers update, including changes made
        // through setText.
        this.textField.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent documentEvent) {
                update(project);
            }
        });

        // Neither the panel nor the version label can take focus, so keyboard focus only lands in
        // the text field.
        this.mainPanel.setFocusable(false);
        this.versionComp.setFocusable(false);
    }

    /**
     * Called on every document change; it must not set the same text again in a loop, which
     * setText's equality check guards against.
     */
    protected abstract void update(@NotNull Project project);

    @Override
    public @NotNull Component getEditorComponent() {
        return this.mainPanel;
    }

    /**
     * The text is selected at once, but the forced focus request is queued with invokeLater under
     * the default modality, so it runs after the current event has been handled.
     */
    @Override
    public void selectAll() {
        this.textField.selectAll();
        ApplicationManager.getApplication().invokeLater(() -> IdeFocusManager.getGlobalInstance().requestFocus(this.textField, true), ModalityState.defaultModalityState());
    }

    @Override
    public void addActionListener(ActionListener actionListener) {
        this.textField.addActionListener(actionListener);
    }

    @Override
    public void removeActionListener(ActionListener actionListener) {
        this.textField.removeActionListener(actionListener);
    }

    /**
     * When the details are shown, the text field's minimum width is pinned to its current
     * preferred width so the details label cannot squeeze it. When hidden, passing null drops the
     * fixed minimum and lets Swing compute it again.
     */
    protected void updateDetailsComponentVisibility(boolean enabled) {
        this.detailsComp.setVisible(enabled);

        if (enabled) {
            this.textField.setMinimumSize(new Dimension(this.textField.getPreferredSize().width, this.textField.getMinimumSize().height));
        } else {
            this.textField.setMinimumSize(null);
        }
    }

    /**
     * Skips equal text so no document event fires and update is not called for a no-op. A null
     * argument is never equal to the current text and goes straight to the text field.
     */
    protected void setText(String text) {
        if (this.textField.getText().equals(text)) return;
        this.textField.setText(text);
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    public JBTextField getTextField() {
        return textField;
    }

    public SimpleColoredComponent getDetailsComp() {
        return detailsComp;
    }

    public SimpleColoredComponent getVersionComp() {
        return versionComp;
    }

    public TextComponentAccessor<ComboBox<T>> getTextComponentAccessor() {
        return textComponentAccessor;
    }
}
