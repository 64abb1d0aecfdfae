/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ui;

import java.awt.Color;
import java.awt.Font;

public class SimpleTextAttributes {
    public static final int STYLE_PLAIN = Font.PLAIN;
    public static final int STYLE_SMALLER = 1 << 6;

    public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, null);
    public static final SimpleTextAttributes GRAY_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);
    public static final SimpleTextAttributes ERROR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.RED);

    private final int style;
    private final Color fgColor;

    public SimpleTextAttributes(int style, Color fgColor) {
        this.style = style;
        this.fgColor = fgColor;
    }

    public Color getFgColor() {
        return fgColor;
    }

    /** The font these attributes draw with, derived from the component font. */
    public Font deriveFont(Font font) {
        Font f = font.deriveFont(style & (Font.BOLD | Font.ITALIC));
        return (style & STYLE_SMALLER) != 0 ? f.deriveFont(f.getSize2D() - 2f) : f;
    }
}
