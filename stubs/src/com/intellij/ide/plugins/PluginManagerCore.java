/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public final class PluginManagerCore {
    private PluginManagerCore() {
    }

    public static IdeaPluginDescriptor getPlugin(PluginId id) {
        for (IdeaPluginDescriptor plugin : PluginLoader.plugins()) {
            if (plugin.getPluginId() == id) return plugin;
        }
        return null;
    }
}
