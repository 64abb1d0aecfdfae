/*
 * Pairs an uploadable volume with a path relative to it; NodeTargetRun groups these by volume and
 * sorts them by path length, so a path inside a shorter one of its volume is not uploaded again.
 */
package com.obriro.nodejs.boilerplate;

import com.intellij.execution.target.TargetEnvironment;

import org.jetbrains.annotations.NotNull;

public class Upload {
    private final @NotNull TargetEnvironment.UploadableVolume volume;
    private final @NotNull String relativePath;

    public Upload(@NotNull TargetEnvironment.UploadableVolume volume, @NotNull String relativePath) {
        this.volume = volume;
        this.relativePath = relativePath;
    }

    public @NotNull TargetEnvironment.UploadableVolume getVolume() {
        return this.volume;
    }

    public @NotNull String getRelativePath() {
        return this.relativePath;
    }
}
