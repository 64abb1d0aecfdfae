/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.configurations;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/** Looks for executable files in the directories of PATH. */
public class PathEnvironmentVariableUtil {
    private static final boolean WINDOWS = File.separatorChar == '\\';

    public static File findInPath(String fileBaseName) { return findInPath(fileBaseName, null); }

    public static File findInPath(String fileBaseName, FileFilter filter) {
        // The stub reads PATH from this process's own environment. The platform reads it from the
        // environment it loads from the user's shell.
        return findInPath(fileBaseName, System.getenv("PATH"), filter);
    }

    public static File findInPath(String fileBaseName, String pathValue, FileFilter filter) {
        List<File> found = find(List.of(fileBaseName), pathValue, filter, true);
        return found.isEmpty() ? null : found.get(0);
    }

    public static List<File> findAllExeFilesInPath(String fileBaseName, FileFilter filter) {
        return find(names(fileBaseName), System.getenv("PATH"), filter, false);
    }

    /** On Windows the extensions of PATHEXT are tried too. */
    public static File findExecutableInPathOnAnyOS(String baseName) {
        List<File> found = find(names(baseName), System.getenv("PATH"), null, true);
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<String> names(String baseName) {
        List<String> names = new ArrayList<>();
        names.add(baseName);
        if (WINDOWS) {
            String exts = System.getenv("PATHEXT");
            for (String ext : (exts == null ? ".COM;.EXE;.BAT;.CMD" : exts).split(";")) {
                if (!ext.isEmpty()) names.add(baseName + ext.toLowerCase());
            }
        }
        return names;
    }

    private static List<File> find(List<String> names, String pathValue, FileFilter filter, boolean firstOnly) {
        List<File> result = new ArrayList<>();
        if (pathValue == null) return result;
        for (String dir : pathValue.split(File.pathSeparator)) {
            if (dir.isEmpty()) continue;
            for (String name : names) {
                File file = new File(dir, name);
                if (file.isFile() && file.canExecute() && (filter == null || filter.accept(file)) && !result.contains(file)) {
                    result.add(file);
                    if (firstOnly) return result;
                }
            }
        }
        return result;
    }
}
