/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.ui;

import java.awt.LayoutManager;
import javax.swing.JPanel;

/** The panel the Kotlin UI DSL builds. */
public class DialogPanel extends JPanel {
    public DialogPanel(LayoutManager layout) {
        super(layout);
    }
}
