package com.obriro.nodejs.boilerplate.module;

public enum ModuleType {
  /**
   * Exact path resolved to a file or directory.
   */
  EXACT_PATH,

  /**
   * One of Node's core modules.
   */
  CORE_MODULE,

  /**
   * Module within a node_modules directory
   */
  NODE_MODULES_DIR,

  /**
   * Module provided by a resource root in the module's scope.
   */
  RESOURCE_ROOT,

  /**
   * Module that's part of a global folder (globally installed package itself or of global package's dependencies).
   */
  GLOBAL_FOLDER,

  /**
   * Globally installed package
   */
  GLOBALLY_INSTALLED
}
