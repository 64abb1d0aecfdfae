/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.components;

public final class StoragePathMacros {
    public static final String CACHE_FILE = "$CACHE_FILE$";

    private StoragePathMacros() {
    }
}
