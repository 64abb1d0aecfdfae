/*
 * Static helpers that recognize Node package managers (npm, yarn, pnpm, bun) by package name or
 * install path, and that create and resolve package references through one shared descriptor and
 * resolver. The checks differ in strictness: the list overload needs exact names, the string
 * overload matches substrings, and the yarn and pnpm checks ignore case and also inspect the
 * system-independent path.
 */
package com.obriro.nodejs.utils;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageDescriptor;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.boilerplate.npm.NodePackageRefResolver;
import com.obriro.nodejs.boilerplate.npm.NpmPackageDescriptor;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NpmUtil {
  public static final String NPM_PACKAGE_NAME = "npm";
  public static final String YARN_PACKAGE_NAME = "yarn";
  public static final String PNPM_PACKAGE_NAME = "pnpm";
  public static final String BUN_PACKAGE_NAME = "bun";

  public static final String YARN_LOCK_FILENAME = "yarn.lock";
  public static final String PACKAGE_LOCK_JSON_FILENAME = "package-lock.json";
  public static final String PNPM_LOCK_FILENAME = "pnpm-lock.yaml";
  public static final String BUN_LOCK_FILENAME = "bun.lock";
  public static final String BUN_LOCKB_FILENAME = "bun.lockb";

  public static final String PACKAGE_PARAMETER = "--package";

  @NlsContexts.Label @NotNull
  public static String getPackageManagerPackageFieldLabelText() {
    return NodeJsBundle.message("node.package.manager.label");
  }

  @NotNull
  public static NodePackageRef createPackageRef(@NotNull String packageName) {
    return DESCRIPTOR.createPackageRef(packageName);
  }

  /**
   * Needs exact elements, so ["yarn"] gives true but ["yarn@1"] gives false.
   */
  public static boolean isNpmPackage(@NotNull final List<String> packageNames) {
    return packageNames.contains(NPM_PACKAGE_NAME) ||
           packageNames.contains(YARN_PACKAGE_NAME) ||
           packageNames.contains(PNPM_PACKAGE_NAME) ||
           packageNames.contains(BUN_PACKAGE_NAME);
  }

  public static boolean isNpmPackage(@NotNull final String packageName) {
    return packageName.contains(NPM_PACKAGE_NAME) ||
           packageName.contains(YARN_PACKAGE_NAME) ||
           packageName.contains(PNPM_PACKAGE_NAME) ||
           packageName.contains(BUN_PACKAGE_NAME);
  }

  /**
   * A constant package is judged by its own name; otherwise the reference name itself must equal
   * "bun" exactly.
   */
  public static boolean isBunPackageRef(@NotNull NodePackageRef nodePackageRef) {
    NodePackage constantPackage = nodePackageRef.getConstantPackage();
    return constantPackage != null? isBunPackage(constantPackage) : BUN_PACKAGE_NAME.equals(nodePackageRef.getReferenceName());
  }

  public static boolean isBunPackage(@NotNull NodePackage nodePackage) {
    return BUN_PACKAGE_NAME.equals(nodePackage.getName());
  }

  public static boolean isYarnAlikePackage(@NotNull NodePackage nodePackage) {
    String name = nodePackage.getName();

    // Case-insensitive, so a name such as "Yarn" or "yarnpkg" returns true without looking at the
    // path.
    if (StringUtil.containsIgnoreCase(name, YARN_PACKAGE_NAME)) {
      return true;
    }

    // A package installed through yvm (Yarn Version Manager) counts as yarn, unless it is npm
    String systemIndependentPath = nodePackage.getSystemIndependentPath();
    // Example: name "cli" under ".../.yvm/versions/bin" gives true, and so does the same name under
    // ".../.yvm/yarn/bin".
    return (systemIndependentPath.contains("/.yvm/") || systemIndependentPath.contains("/yvm/")) &&
           !name.contains(NPM_PACKAGE_NAME);
  }

  public static boolean isPnpmPackage(@NotNull NodePackage nodePackage) {
    // The name test ignores case, while the "/pnpm/" directory test on the path is case-sensitive.
    return StringUtil.containsIgnoreCase(nodePackage.getName(), PNPM_PACKAGE_NAME) ||
           nodePackage.getSystemIndependentPath().contains("/" + PNPM_PACKAGE_NAME + "/");
  }

  @Nullable
  public static NodePackage resolveRef(@NotNull NodePackageRef nodePackageRef, @Nullable NodeJsInterpreter nodeJsInterpreter) {
    return RESOLVER.resolve(nodePackageRef, nodeJsInterpreter);
  }

  @NotNull
  public static NodePackage resolveRef(@NotNull String referenceName, @NotNull NodeJsInterpreter nodeJsInterpreter) {
    return RESOLVER.doResolveRef(referenceName, nodeJsInterpreter);
  }

  private NpmUtil() {
    // Throwing here also blocks instantiation through reflection.
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }

  /**
   * Static initialization finishes before any static method runs, so these are set before the
   * methods above use them.
   */
  private static final NodePackageDescriptor DESCRIPTOR = new NpmPackageDescriptor();
  private static final NodePackageRefResolver RESOLVER = new NodePackageRefResolver();
}
