/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A component with a label beside it (placed by a BorderLayout constraint). */
public class LabeledComponent<Comp extends JComponent> extends JPanel {
    private final JLabel label = new JLabel();
    private Comp component;

    public LabeledComponent() {
        super(new BorderLayout(8, 0));
        add(label, BorderLayout.NORTH);
    }

    public static <Comp extends JComponent> LabeledComponent<Comp> create(Comp component, String text, String labelConstraints) {
        LabeledComponent<Comp> result = new LabeledComponent<>();
        result.setText(text);
        result.remove(result.label);
        result.add(result.label, labelConstraints);
        result.setComponent(component);
        return result;
    }

    public void setComponent(Comp component) {
        if (this.component != null) remove(this.component);
        this.component = component;
        label.setLabelFor(component);
        add(component, BorderLayout.CENTER);
    }

    public Comp getComponent() {
        return component;
    }

    public JLabel getLabel() {
        return label;
    }

    public void setText(String text) {
        label.setText(text);
    }

    public String getText() {
        return label.getText();
    }

    /** Lines this label up with the anchor: both labels take the wider preferred width. */
    public void setAnchor(JComponent anchor) {
        JComponent other = anchor instanceof LabeledComponent<?> lc ? lc.getLabel() : anchor;
        if (other != null) {
            int w = Math.max(label.getPreferredSize().width, other.getPreferredSize().width);
            label.setPreferredSize(new Dimension(w, label.getPreferredSize().height));
            other.setPreferredSize(new Dimension(w, other.getPreferredSize().height));
        }
    }
}
