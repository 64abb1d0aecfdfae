/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.progress.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.messages.Topic;

public final class BackgroundTaskUtil {
    private BackgroundTaskUtil() {
    }

    /** A publisher on the application's bus (which reaches the projects' subscribers too). */
    public static <L> L syncPublisher(Topic<L> topic) {
        return ApplicationManager.getApplication().getMessageBus().syncPublisher(topic);
    }
}
