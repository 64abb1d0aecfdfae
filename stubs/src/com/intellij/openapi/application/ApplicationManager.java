/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.application;

public class ApplicationManager {
    private static volatile Application application;

    public static Application getApplication() {
        Application app = application;
        if (app == null) {
            synchronized (ApplicationManager.class) {
                if (application == null) application = new Application();
                app = application;
            }
        }
        return app;
    }
}
