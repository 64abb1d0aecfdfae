/*
 * Pairs a text field with a label that shows a value computed from that field, laid out left to
 * right. A document listener on the field reruns the preview function after every insert, removal
 * or attribute change, so the label tracks the text as it is typed.
 */
package com.obriro.nodejs.dap.settings.ui;

import com.intellij.ui.components.JBTextField;

import java.awt.FlowLayout;
import java.util.function.Function;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"FieldCanBeLocal", "unused", "BoundFieldAssignment"})
class AttachFieldAndPreviewLabel extends JPanel {
    @NotNull
    private final JBTextField textField;
    @NotNull
    private final Function<JBTextField, String> previewFunction;
    private final JLabel previewLabel;

    AttachFieldAndPreviewLabel(@NotNull JBTextField textField,
                               @NotNull Function<JBTextField, String> previewFunction) {
        this.textField = textField;
        this.previewFunction = previewFunction;

        super.setLayout(new FlowLayout(FlowLayout.LEFT));

        // The label is created before the listener is registered, so updatePreview never finds it
        // unset. It stays empty until the first edit or an explicit updatePreview call.
        previewLabel = new JLabel();

        super.add(textField);
        super.add(previewLabel);

        textField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updatePreview();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updatePreview();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updatePreview();
            }
        });
    }

    // Passes the whole field rather than its text, so the function may read any of its state.
    public void updatePreview() {
        String result = previewFunction.apply(textField);
        previewLabel.setText(result);
    }
}
