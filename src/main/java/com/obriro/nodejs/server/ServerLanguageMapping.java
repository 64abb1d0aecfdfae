/*
 * Maps the files of one language to a server.
 */
package com.obriro.nodejs.server;

import com.intellij.lang.Language;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServerLanguageMapping extends ServerMapping {
    @NotNull private final Language language;

    public ServerLanguageMapping(@NotNull Language language, @NotNull String serverId, @Nullable String languageId) {
        super(serverId, languageId);
        this.language = language;
    }

    @NotNull
    public Language getLanguage() {
        return language;
    }
}
