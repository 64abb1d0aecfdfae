/*
 * Parses a wait strategy case-insensitively, returning TIMEOUT for null or unrecognised text.
 */
package com.obriro.nodejs.dap;

import org.jetbrains.annotations.NotNull;

public enum ServerWaitStrategy {
    TIMEOUT,
    TRACE;

    @NotNull
    public static ServerWaitStrategy get(String value) {
        try {
            return valueOf(value.toUpperCase());
        }
        catch (Exception e) {
            return TIMEOUT;
        }
    }
}
