/*
 * Immutable value holding a completion candidate's module name, its virtual file and its module
 * type. All three are set once in the constructor and returned unchanged by the getters.
 */
package com.obriro.nodejs.boilerplate.module;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class CompletionModuleInfo {
  private final String moduleName;
  private final VirtualFile moduleVirtualFile;

  private final ModuleType myType;

  public CompletionModuleInfo(@NotNull String moduleName, @NotNull VirtualFile moduleVirtualFile, @NotNull ModuleType moduleType) {
    this.moduleName = moduleName;
    this.moduleVirtualFile = moduleVirtualFile;
    this.myType = moduleType;
  }

  @NotNull
  public String getName() {
    return moduleName;
  }

  @NotNull
  public VirtualFile getVirtualFile() {
    return moduleVirtualFile;
  }

  @NotNull
  public ModuleType getType() {
    return myType;
  }
}
