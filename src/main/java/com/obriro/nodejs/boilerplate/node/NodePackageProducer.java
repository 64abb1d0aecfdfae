/*
 * Callback that builds a NodePackage from a path string.
 */
package com.obriro.nodejs.boilerplate.node;

import org.jetbrains.annotations.NotNull;

public interface NodePackageProducer {
  @NotNull
  NodePackage create(@NotNull String path);
}
