/*
 * Describes an npx invocation and turns it into an NpxNodePackage: with the default "npx" runner
 * the command string is parsed into arguments, while any other runner receives "--package"
 * followed by the unparsed command.
 */
package com.obriro.nodejs.boilerplate.npx;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class NpxCommand {
    private final String packageName;
    private final String command;

    public NpxCommand(@NotNull String command) {
        this("npx", command);
    }

    public NpxCommand(@NotNull String packageName, @NotNull String command) {
        this.packageName = packageName;
        this.command = command;
    }

    public @NotNull NpxNodePackage createPackage() {
        return packageName.equals("npx") ?
                new NpxNodePackage(packageName, command) :
                new NpxNodePackage(packageName, Arrays.asList("--package", command));
    }
}
