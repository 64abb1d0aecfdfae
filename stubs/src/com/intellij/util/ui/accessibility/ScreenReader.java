/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util.ui.accessibility;

public final class ScreenReader {
    private ScreenReader() {
    }

    /** Screen reader support is on when the JVM property "ide.support.screenreaders.enabled" is true. */
    public static boolean isActive() {
        return Boolean.getBoolean("ide.support.screenreaders.enabled");
    }
}
