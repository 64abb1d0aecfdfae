/*
 * Lists the ways a TypeScript loader can be chosen, each with a display title that toString also
 * returns.
 */
package com.obriro.nodejs.loader;

import org.jetbrains.annotations.NotNull;

public enum Loader {
    TSX("tsx"),
    TS_NODE("ts-node"),
    MANUAL("Manual setup in Node options");

    private final String title;

    Loader(String title) {
        this.title = title;
    }

    public @NotNull String getTitle() {
        return title;
    }

    /**
     * Matches the upper-cased name against the constant names, not the titles, so "ts-node"
     * becomes "TS-NODE" and fails; unknown names and null both fall back to TSX.
     */
    public static @NotNull Loader get(String loaderName) {
        try {
            return Loader.valueOf(loaderName.toUpperCase());
        } catch (Exception e) {
            return Loader.TSX;
        }
    }

    @Override
    public String toString() {
        return title;
    }
}
