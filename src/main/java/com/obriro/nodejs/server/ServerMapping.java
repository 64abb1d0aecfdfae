/*
 * Tells which files a server handles, by language, file type or file name pattern; languageId,
 * when set, is the language the server is told the file is in.
 */
package com.obriro.nodejs.server;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ServerMapping {
    @NotNull private final String serverId;
    @Nullable private final String languageId;

    protected ServerMapping(@NotNull String serverId, @Nullable String languageId) {
        this.serverId = serverId;
        this.languageId = languageId;
    }

    @NotNull
    public String getServerId() {
        return serverId;
    }

    @Nullable
    public String getLanguageId() {
        return languageId;
    }
}
