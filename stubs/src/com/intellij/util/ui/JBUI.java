/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Pixels stay unscaled here; the platform's JBUI scales them for HiDPI.
 */
public final class JBUI {
    private JBUI() {
    }

    public static JBInsets insetsLeft(int left) {
        return new JBInsets(0, left, 0, 0);
    }

    public static final class Borders {
        private Borders() {
        }

        public static Border empty() {
            return BorderFactory.createEmptyBorder();
        }

        public static Border empty(int topAndBottom, int leftAndRight) {
            return BorderFactory.createEmptyBorder(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
        }
    }
}
