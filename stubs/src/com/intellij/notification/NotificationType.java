/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.notification;

public enum NotificationType {
    IDE_UPDATE, INFORMATION, WARNING, ERROR
}
