/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ui.components;

import javax.swing.JCheckBox;

public class JBCheckBox extends JCheckBox {
    public JBCheckBox(String text, boolean selected) {
        super(text, selected);
    }
}
