/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.fileTypes;

import java.util.List;
import java.util.Locale;

/** The file types this stand-in knows, found by extension. */
public class FileTypeManager {
    private static final FileTypeManager INSTANCE = new FileTypeManager();

    /** A known file type; language is the id of its Language, or null. */
    public record Type(String getName, String getDefaultExtension, List<String> extensions, String language) implements FileType {
        @Override public String toString() { return getName; }
    }

    private static final Type UNKNOWN = new Type("UNKNOWN", "", List.of(), null);
    private static final Type[] TYPES = {
            new Type("PLAIN_TEXT", "txt", List.of("txt", "log"), "TEXT"),
            new Type("JSON", "json", List.of("json"), "JSON"),
            new Type("JavaScript", "js", List.of("js", "mjs", "cjs", "jsx"), "JavaScript"),
            new Type("TypeScript", "ts", List.of("ts", "mts", "cts"), "TypeScript"),
            new Type("TypeScript JSX", "tsx", List.of("tsx"), "TypeScript JSX"),
            UNKNOWN,
    };

    public static FileTypeManager getInstance() { return INSTANCE; }

    public FileType[] getRegisteredFileTypes() { return TYPES.clone(); }

    public FileType getFileTypeByFileName(String name) {
        String e = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        for (Type t : TYPES) if (name.contains(".") && t.extensions().contains(e)) return t;
        return UNKNOWN;
    }

    public FileType findFileTypeByName(String name) {
        for (Type t : TYPES) if (t.getName().equals(name)) return t;
        return null;
    }
}
