/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.application;

public final class WriteIntentReadAction {
    private WriteIntentReadAction() {
    }

    public static void run(Runnable action) {
        action.run();
    }
}
