/*
 * Names the five package.json dependency sections. findDependencyByName maps a key to its constant
 * by exact, case-sensitive match on the constant name, and returns null for any other key.
 */
package com.obriro.nodejs.boilerplate.packagejson;

import com.google.common.base.Enums;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum PackageJsonDependency {
    dependencies, devDependencies, peerDependencies, optionalDependencies, bundledDependencies;

    private final String myName;

    PackageJsonDependency() {
        myName = name();
    }

    public String getName() {
        return myName;
    }

    @Nullable
    public static PackageJsonDependency findDependencyByName(@NotNull String name) {
        return Enums.getIfPresent(PackageJsonDependency.class, name).orNull();
    }
}
