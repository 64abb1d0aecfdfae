/*
 * What the JavaScript/TypeScript project wizard collected: the language of the new project.
 */
package com.obriro.nodejs.settings;

import com.obriro.nodejs.lang.JsLangBase;

import org.jetbrains.annotations.NotNull;

public final class JsTsGeneratorSettings {
    @NotNull private final JsLangBase language;

    public JsTsGeneratorSettings(@NotNull JsLangBase language) {
        this.language = language;
    }

    @NotNull
    public JsLangBase getLanguage() {
        return language;
    }
}
