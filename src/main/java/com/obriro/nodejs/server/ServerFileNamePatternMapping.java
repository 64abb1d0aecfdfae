/*
 * Maps the files whose names match any of a set of wildcard patterns (such as "*.test.js") to a
 * server.
 */
package com.obriro.nodejs.server;

import com.intellij.openapi.fileTypes.FileNameMatcher;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ServerFileNamePatternMapping extends ServerMapping {
    @NotNull private final List<FileNameMatcher> fileNameMatchers;

    public ServerFileNamePatternMapping(@NotNull List<FileNameMatcher> fileNameMatchers) {
        this.fileNameMatchers = List.copyOf(fileNameMatchers);
    }

    @NotNull
    public List<FileNameMatcher> getFileNameMatchers() {
        return fileNameMatchers;
    }
}
