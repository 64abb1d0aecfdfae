/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import javax.swing.JTextField;

/** A text field that shows a gray hint while it is empty. */
public class JBTextField extends JTextField {
    private final StatusText emptyText = new StatusText(this);

    public StatusText getEmptyText() {
        return emptyText;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        String hint = emptyText.getText();
        if (getText().isEmpty() && hint != null && !hint.isEmpty()) {
            Insets in = getInsets();
            g.setColor(Color.GRAY);
            g.drawString(hint, in.left + 2, in.top + g.getFontMetrics().getAscent());
        }
    }
}
