/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ui.scale;

public final class JBUIScale {
    private JBUIScale() {
    }

    /** The stand-in draws at scale 1. */
    public static int scale(int value) {
        return value;
    }
}
