/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.wm;

import java.awt.Component;

public class IdeFocusManager {
    private static final IdeFocusManager INSTANCE = new IdeFocusManager();

    public static IdeFocusManager getGlobalInstance() {
        return INSTANCE;
    }

    public void requestFocus(Component component, boolean forced) {
        if (component != null) component.requestFocusInWindow();
    }
}
