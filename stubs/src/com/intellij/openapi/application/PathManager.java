/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.application;

import java.nio.file.Path;

/** The host's configuration folder: -Didea.config.path, else ~/.config/ide-stand-in. */
public final class PathManager {
    private PathManager() {
    }

    public static Path getConfigDir() {
        String configured = System.getProperty("idea.config.path");
        return configured != null ? Path.of(configured) : Path.of(System.getProperty("user.home"), ".config", "ide-stand-in");
    }
}
