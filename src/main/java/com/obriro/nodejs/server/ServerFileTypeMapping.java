/*
 * Maps the files of one file type to a server.
 */
package com.obriro.nodejs.server;

import com.intellij.openapi.fileTypes.FileType;

import org.jetbrains.annotations.NotNull;

public class ServerFileTypeMapping extends ServerMapping {
    @NotNull private final FileType fileType;

    public ServerFileTypeMapping(@NotNull FileType fileType) {
        this.fileType = fileType;
    }

    @NotNull
    public FileType getFileType() {
        return fileType;
    }
}
