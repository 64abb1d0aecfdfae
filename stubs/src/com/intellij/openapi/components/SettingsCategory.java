/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.components;

public enum SettingsCategory {
    TOOLS, OTHER
}
