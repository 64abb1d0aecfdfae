/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.notification;

import com.intellij.openapi.project.Project;

/** A message for the user; notify prints it to standard error. */
public class Notification {
    private final String groupId;
    private final String title;
    private final String content;
    private final NotificationType type;

    public Notification(String groupId, String title, String content, NotificationType type) {
        this.groupId = groupId;
        this.title = title;
        this.content = content;
        this.type = type;
    }

    public void notify(Project project) {
        StringBuilder line = new StringBuilder("[").append(type).append("] ").append(groupId).append(": ");
        if (title != null && !title.isEmpty()) line.append(title).append(content == null || content.isEmpty() ? "" : ": ");
        if (content != null) line.append(content);
        if (project != null) line.append(" (").append(project.getName()).append(')');
        System.err.println(line);
    }
}
