/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.wm;

public final class ToolWindowId {
    public static final String RUN = "Run";
    public static final String DEBUG = "Debug";

    private ToolWindowId() {
    }
}
