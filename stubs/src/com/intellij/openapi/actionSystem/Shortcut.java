/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public class Shortcut {
    private final KeyStroke keyStroke;

    public Shortcut(KeyStroke keyStroke) {
        this.keyStroke = keyStroke;
    }

    @Override
    public String toString() {
        return String.valueOf(keyStroke);
    }
}
