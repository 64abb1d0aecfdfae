/*
 * Static lookup tables for Node core module names, filled once in a static initializer and queried
 * through static predicates. A name counts as included when it is public and not excluded, or when
 * it is one of the private underscore modules. A separate map turns internal module paths into
 * public file names.
 */
package com.obriro.nodejs.boilerplate.module;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodeCoreModulesCatalog {
  private final static Set<String> publicAllCoreModules = new HashSet<>();
  private final static Set<String> publicExcludedCoreModules = new HashSet<>();
  private final static Set<String> privateIncludedCoreModules = new HashSet<>();

  private final static Map<String, String> publicReplacementMap = new HashMap<>();

  static {
    publicAllCoreModules.addAll(Set.of("assert", "async_hooks", "buffer", "child_process", "cluster",
      "crypto", "dgram", "dns", "domain", "events", "fs", "http", "http2", "https", "inspector",
      "module", "net", "os", "path", "perf_hooks", "punycode", "querystring", "readline", "repl", "stream",
      "string_decoder", "tls", "tty", "url", "util", "v8", "vm", "worker_threads", "zlib"));

    publicExcludedCoreModules.add("buffer");
    publicExcludedCoreModules.add("module");

    // Private core modules, named with a leading underscore.
    privateIncludedCoreModules.add("_http_server");
    privateIncludedCoreModules.add("_http_incoming");
    privateIncludedCoreModules.add("_http_outgoing");

    // Maps internal module paths to the public module file that replaces them.
    publicReplacementMap.put("internal/cluster/master.js", "cluster.js");
    publicReplacementMap.put("internal/cluster/client.js", "cluster.js");
  }

  /**
   * A null name just yields false.
   */
  public static boolean isPublicCoreModule(@Nullable String coreModuleName) {
    return publicAllCoreModules.contains(coreModuleName);
  }

  public static boolean isIncludedCoreModule(String moduleName) {
    // Because && binds tighter than ||, this reads as (public and not excluded) or private
    // included. So "buffer" gives false, "fs" gives true, and "_http_server" gives true even
    // though it is not public.
    return isPublicCoreModule(moduleName) && !isPublicExcludedCoreModule(moduleName) || isPrivateIncludedCoreModule(moduleName);
  }

  public static boolean isPublicExcludedCoreModule(String moduleName) {
    return publicExcludedCoreModules.contains(moduleName);
  }

  public static boolean isPrivateIncludedCoreModule(String moduleName) {
    return privateIncludedCoreModules.contains(moduleName);
  }

  @Nullable
  public static String getPublicReplacementName(@NotNull String key) {
    // Returns null for any path not in the map, that is, anything other than the two internal
    // cluster paths.
    return publicReplacementMap.get(key);
  }

}
