/*
 * Describes JavaScript, with the id "JavaScript" and the default extension "js"; code can share
 * one INSTANCE instead of creating new objects.
 */
package com.obriro.nodejs.lang;

import org.jetbrains.annotations.NonNls;

public class JsLanguage extends JsLangBase {
    public static final JsLanguage INSTANCE = new JsLanguage();

    public JsLanguage() {
        super("JavaScript");
    }

    @NonNls
    private final static String DEFAULT_EXTENSION = "js";

    @NonNls
    @Override
    public String getDefaultExtension() {
        return DEFAULT_EXTENSION;
    }
}
