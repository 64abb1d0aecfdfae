/*
 * Maps the files of one language to a server.
 */
package com.obriro.nodejs.server;

import com.intellij.lang.Language;

import org.jetbrains.annotations.NotNull;

public class ServerLanguageMapping extends ServerMapping {
    @NotNull private final Language language;

    public ServerLanguageMapping(@NotNull Language language) {
        this.language = language;
    }

    @NotNull
    public Language getLanguage() {
        return language;
    }
}
