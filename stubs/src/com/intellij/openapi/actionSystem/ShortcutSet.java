/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.actionSystem;

public class ShortcutSet {
    public static final ShortcutSet EMPTY = new ShortcutSet();
    private final Shortcut[] shortcuts;

    public ShortcutSet(Shortcut... shortcuts) {
        this.shortcuts = shortcuts;
    }

    public Shortcut[] getShortcuts() {
        return shortcuts.clone();
    }
}
