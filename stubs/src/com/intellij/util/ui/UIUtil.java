/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import javax.swing.SwingUtilities;

public final class UIUtil {
    public enum FontSize { SMALL }

    private UIUtil() {
    }

    public static int getListCellHPadding() {
        return 7;
    }

    /** SMALL, the only size asked for: two points smaller than the base font. */
    public static Font getFont(FontSize size, Font base) {
        Font font = base != null ? base : new Font(Font.DIALOG, Font.PLAIN, 12);
        return font.deriveFont(font.getSize2D() - 2f);
    }

    public static void setEnabled(Component component, boolean enabled, boolean recursively) {
        component.setEnabled(enabled);
        if (recursively && component instanceof Container container) {
            for (Component child : container.getComponents()) {
                setEnabled(child, enabled, true);
            }
        }
    }

    public static void invokeLaterIfNeeded(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) runnable.run();
        else SwingUtilities.invokeLater(runnable);
    }

    /** Drops the mnemonic marker: a single '&' goes, "&&" stands for a literal '&'. */
    public static String replaceMnemonicAmpersand(String text) {
        if (text == null || text.indexOf('&') < 0) return text;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&') {
                if (i + 1 < text.length() && text.charAt(i + 1) == '&') {
                    sb.append('&');
                    i++;
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String rightArrow() {
        return "\u2192";
    }
}
