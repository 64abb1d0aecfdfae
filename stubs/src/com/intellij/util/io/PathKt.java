/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util.io;

import com.intellij.openapi.util.io.NioFiles;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class PathKt {
    public static void delete(Path path, boolean recursively) throws IOException {
        if (recursively) NioFiles.deleteRecursively(path);
        else Files.deleteIfExists(path);
    }
}
