/*
 * Application-wide settings of the debug adapter server definitions, by server id. DAPAdapterManager
 * stores the settings of each definition it adds and reads them back when it rebuilds its servers.
 */
package com.obriro.nodejs.dap.settings;

import com.intellij.openapi.application.ApplicationManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class DAPServerSettings {
    private final Map<String, ItemSettings> settings = new LinkedHashMap<>();

    public static DAPServerSettings getInstance() {
        return ApplicationManager.getApplication().getService(DAPServerSettings.class);
    }

    /**
     * A copy of the settings, by server id, in the order they were stored.
     */
    @NotNull
    public synchronized Map<String, ItemSettings> getSettings() {
        return new LinkedHashMap<>(settings);
    }

    public synchronized void setSettings(@NotNull String serverId, @NotNull ItemSettings itemSettings) {
        settings.put(serverId, itemSettings);
    }

    public synchronized void removeSettings(@NotNull String serverId) {
        settings.remove(serverId);
    }

    public synchronized void removeAllSettings() {
        settings.clear();
    }
}
