/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A component with a label beside it (placed by a BorderLayout constraint). */
public class LabeledComponent<Comp extends JComponent> extends JPanel {
    private final JLabel label;

    private LabeledComponent(Comp component, String text, String labelConstraints) {
        super(new BorderLayout(8, 0));
        label = new JLabel(text);
        label.setLabelFor(component);
        add(label, labelConstraints);
        add(component, BorderLayout.CENTER);
    }

    public static <Comp extends JComponent> LabeledComponent<Comp> create(Comp component, String text, String labelConstraints) {
        return new LabeledComponent<>(component, text, labelConstraints);
    }

    /** Lines this label up with the anchor: both labels take the wider preferred width. */
    public void setAnchor(JComponent anchor) {
        JComponent other = anchor instanceof LabeledComponent<?> lc ? lc.label : anchor;
        int w = Math.max(label.getPreferredSize().width, other.getPreferredSize().width);
        label.setPreferredSize(new Dimension(w, label.getPreferredSize().height));
        other.setPreferredSize(new Dimension(w, other.getPreferredSize().height));
    }
}
