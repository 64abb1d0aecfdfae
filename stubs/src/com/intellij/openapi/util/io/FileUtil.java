/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {
    public static String toSystemIndependentName(String path) { return path.replace('\\', '/'); }

    public static String toSystemDependentName(String path) {
        return File.separatorChar == '/' ? toSystemIndependentName(path) : path.replace('/', File.separatorChar);
    }

    public static String expandUserHome(String path) {
        if (path.equals("~") || path.startsWith("~/") || path.startsWith("~\\")) return System.getProperty("user.home") + path.substring(1);
        return path;
    }

    public static String loadFile(File file) throws IOException { return Files.readString(file.toPath(), StandardCharsets.UTF_8); }

    public static File createTempFile(String prefix, String suffix, boolean deleteOnExit) throws IOException {
        File f = File.createTempFile(prefix, suffix);
        if (deleteOnExit) f.deleteOnExit();
        return f;
    }
}
