/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.notification;

/** A notification group registered in plugin.xml (notificationGroup id, displayType). */
public class NotificationGroup {
    private final String displayId;
    private final String displayType;

    public NotificationGroup(String displayId, String displayType) {
        this.displayId = displayId;
        this.displayType = displayType;
    }

    public String getDisplayId() {
        return displayId;
    }

    public String getDisplayType() {
        return displayType;
    }

    public Notification createNotification(String content, NotificationType type) {
        return new Notification(displayId, "", content, type);
    }

    public Notification createNotification(String title, String content, NotificationType type) {
        return new Notification(displayId, title, content, type);
    }
}
