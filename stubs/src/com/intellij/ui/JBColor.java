/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
    public static final JBColor red = new JBColor(Color.RED);
    public static final JBColor GRAY = new JBColor(Color.GRAY);
    public static final JBColor DARK_GRAY = new JBColor(Color.DARK_GRAY);

    public JBColor(Color color) {
        super(color.getRGB(), true);
    }
}
