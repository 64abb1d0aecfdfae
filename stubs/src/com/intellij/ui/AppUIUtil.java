/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ui;

import com.intellij.util.ui.UIUtil;

public final class AppUIUtil {
    private AppUIUtil() {
    }

    public static void invokeOnEdt(Runnable runnable) {
        UIUtil.invokeLaterIfNeeded(runnable);
    }
}
