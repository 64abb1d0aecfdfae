/*
 * Chooses launch or attach mode, parsing text case-insensitively and defaulting to LAUNCH.
 */
package com.obriro.nodejs.dap;

import org.jetbrains.annotations.NotNull;

public enum ServerMode {
    LAUNCH,
    ATTACH;

    @NotNull
    public static ServerMode get(String value) {
        try {
            return valueOf(value.toUpperCase());
        }
        catch (Exception e) {
            return LAUNCH;
        }
    }
}
