/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Builds a two-column form: a label and its component on each row. */
public class FormBuilder {
    private final JPanel panel = new JPanel(new GridBagLayout());
    private int row;

    public static FormBuilder createFormBuilder() {
        return new FormBuilder();
    }

    public FormBuilder addLabeledComponent(String labelText, JComponent component) {
        return addLabeledComponent(new JLabel(labelText), component);
    }

    public FormBuilder addLabeledComponent(JLabel label, JComponent component) {
        label.setLabelFor(component);
        panel.add(label, constraints(0, 1, 0, 0));
        panel.add(component, constraints(1, 1, 1, 0));
        row++;
        return this;
    }

    public FormBuilder addComponent(JComponent component) {
        panel.add(component, constraints(0, 2, 1, 0));
        row++;
        return this;
    }

    public FormBuilder addComponentFillVertically(JComponent component, int topInset) {
        GridBagConstraints c = constraints(0, 2, 1, 1);
        c.fill = GridBagConstraints.BOTH;
        c.insets.top = topInset;
        panel.add(component, c);
        row++;
        return this;
    }

    public JPanel getPanel() {
        return panel;
    }

    private GridBagConstraints constraints(int x, int width, double weightx, double weighty) {
        return new GridBagConstraints(x, row, width, 1, weightx, weighty, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, x == 1 ? 8 : 0, 2, 0), 0, 0);
    }
}
