/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.notification;

import com.intellij.ide.plugins.PluginLoader;

public class NotificationGroupManager {
    private static final NotificationGroupManager INSTANCE = new NotificationGroupManager();

    public static NotificationGroupManager getInstance() {
        return INSTANCE;
    }

    /** The group plugin.xml registers with this id, or null. */
    public NotificationGroup getNotificationGroup(String id) {
        for (PluginLoader.Extension e : PluginLoader.extensions("com.intellij.notificationGroup")) {
            if (id.equals(e.attr("id"))) return new NotificationGroup(id);
        }
        return null;
    }
}
