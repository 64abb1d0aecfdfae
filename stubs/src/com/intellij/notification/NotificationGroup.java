/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.notification;

/** A notification group registered in plugin.xml (notificationGroup id). */
public class NotificationGroup {
    private final String displayId;

    public NotificationGroup(String displayId) {
        this.displayId = displayId;
    }

    public Notification createNotification(String title, String content, NotificationType type) {
        return new Notification(displayId, title, content, type);
    }
}
