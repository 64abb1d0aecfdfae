/*
 * Holds either a bare package name or a concrete NodePackage, never both and never neither, as the
 * private constructor enforces. Callers pick the form through the two create overloads, and
 * isConstant tells which one is set. Identifier, display text, equality and hashing all branch on
 * which field is non-null.
 */
package com.obriro.nodejs.boilerplate.node;

import com.obriro.nodejs.boilerplate.npx.NpxNodePackage;
import com.obriro.nodejs.utils.NodePlatformUtils;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Objects;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reference to a package, located either locally on the fs, or globally as an npx package.
 */
public final class NodePackageRef {

  @Nullable
  private final String referenceName;
  @Nullable
  private final NodePackage nodePackage;

  @NotNull
  public static NodePackageRef create(@NotNull String packageName) {
    return new NodePackageRef(packageName, null);
  }

  public static NodePackageRef create(@NotNull NodePackage nodePackage) {
    return new NodePackageRef(null, nodePackage);
  }

  private NodePackageRef(@Nullable String name, @Nullable NodePackage aPackage) {
    if (name == null && aPackage == null) throw new AssertionError("Both parameters are null");
    if (name != null && aPackage != null) throw new AssertionError("Both parameters are not-null");

    referenceName = name;
    nodePackage = aPackage;
  }

  public boolean isConstant() {
    return nodePackage != null;
  }

  @Nullable
  public String getReferenceName() {
    return referenceName;
  }

  @Nullable
  public NodePackage getConstantPackage() {
    return nodePackage;
  }

  @NotNull
  public String getIdentifier() {
    if (referenceName != null) {
      return referenceName;
    }
    // With no name set, the constructor guarantees the package is present.
    NodePackage aPackage = Objects.requireNonNull(nodePackage);
    // On Windows, UNC paths starting with a backslash and drive-absolute paths are returned with
    // backslashes. Every other case uses forward slashes.
    if (SystemInfo.isWindows) {
      final String path = aPackage.getSystemDependentPath();
      if (path.startsWith("\\") || NodePlatformUtils.isWindowsAbsolutePath(path)) {
        return path;
      }
    }
    return aPackage.getSystemIndependentPath();
  }

  @Nls
  @NotNull
  public String getPresentableText() {
    if (StringUtil.isNotEmpty(referenceName)) {
      return referenceName;
    }
    else if (nodePackage instanceof NpxNodePackage) {
      NpxNodePackage npxNodePackage = (NpxNodePackage)nodePackage;
      return npxNodePackage.getPresentableText();
    }
    return Objects.requireNonNull(nodePackage).getPresentablePath();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    NodePackageRef that = (NodePackageRef)o;
    return Objects.equals(referenceName, that.referenceName) &&
           Objects.equals(nodePackage, that.nodePackage);
  }

  @Override
  public int hashCode() {
    // Combines both fields with the usual 31 multiplier so it stays consistent with equals.
    int result = referenceName != null ? referenceName.hashCode() : 0;
    result = 31 * result + (nodePackage != null ? nodePackage.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Package refs print with a "-> " prefix followed by the package's presentable path.
    return referenceName != null ? referenceName : ("-> " + Objects.requireNonNull(nodePackage));
  }
}
