/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.actionSystem;

public class ShortcutSet {
    static final ShortcutSet EMPTY = new ShortcutSet();

    public Shortcut[] getShortcuts() {
        return new Shortcut[0];
    }
}
