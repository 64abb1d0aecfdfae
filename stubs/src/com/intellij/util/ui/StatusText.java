/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util.ui;

import java.awt.Component;

/** The hint text a component shows while it has no content. */
public class StatusText {
    private final Component owner;
    private String text = "";

    public StatusText(Component owner) {
        this.owner = owner;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        if (owner != null) owner.repaint();
    }
}
