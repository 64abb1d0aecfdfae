/*
 * Describes TypeScript, with the id "TypeScript" and the default extension "ts"; code can share
 * one INSTANCE instead of creating new objects.
 */
package com.obriro.nodejs.lang;

import org.jetbrains.annotations.NonNls;

public class TsLanguage extends JsLangBase {
    public static final TsLanguage INSTANCE = new TsLanguage();

    public TsLanguage() {
        super("TypeScript");
    }

    @NonNls
    private final static String DEFAULT_EXTENSION = "ts";

    @NonNls
    @Override
    public String getDefaultExtension() {
        return DEFAULT_EXTENSION;
    }
}
