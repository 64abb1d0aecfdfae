/*
 * Wraps a package directory path, normalised once at construction to the platform's separators
 * with a trailing slash removed, and derives everything else from that single string. Name,
 * presentable path and identity come from string work alone, while version and validity go to the
 * file system through NodePlatformUtils and PackageJsonUtil. Equality and hashing use the
 * normalised path, so the same directory written with either separator style or with a trailing
 * slash compares equal.
 */
package com.obriro.nodejs.boilerplate.node;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.utils.NodePlatformUtils;
import com.obriro.nodejs.utils.NodeUtil;
import com.obriro.nodejs.utils.PackageJsonUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.SystemProperties;
import com.intellij.util.text.SemVer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/**
 * Path to an npm package directory.
 */
public class NodePackage {

  private static final Logger LOG = Logger.getInstance(NodePackage.class);

  @NotNull
  private final String systemDependentPath;


  public NodePackage(@NotNull Path path) {
    this(path.toFile().getAbsolutePath());
  }

  public NodePackage(@NotNull String path) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Created " + this.getClass() + " for " + path);
    }
    final String systemIndependentName = FileUtil.toSystemIndependentName(path);
    // Converting to independent form first lets the trailing "/" strip work for either separator.
    // For example, "C:\pkg\" becomes "C:/pkg/", then "C:/pkg", then goes back to backslashes on
    // Windows.
    this.systemDependentPath = FileUtil.toSystemDependentName(StringUtils.removeEnd(systemIndependentName, "/"));
  }

  @NotNull
  public final String getSystemIndependentPath() {
    return FileUtil.toSystemIndependentName(this.systemDependentPath);
  }

  public final boolean isEmptyPath() {
    return this.systemDependentPath.isEmpty();
  }

  @NotNull
  public String getName() {
    int lastSlashPos = StringUtils.lastIndexOf(systemDependentPath, File.separatorChar);
    if (lastSlashPos < 0) {
      return systemDependentPath;
    }
    // Searches backwards from just before the last separator to find the parent segment. With
    // "/x/node_modules/@scope/name" the parent starts with '@', so the result is "@scope/name"
    // with a forward slash; otherwise it is just "name".
    int nextSlashPos = StringUtils.lastIndexOf(systemDependentPath, File.separatorChar, lastSlashPos - 1);
    // Scoped packages (@scope/name) keep their scope segment
    if (nextSlashPos >= 0 && systemDependentPath.charAt(nextSlashPos + 1) == '@') {
      return FileUtil.toSystemIndependentName(systemDependentPath.substring(nextSlashPos + 1));
    }
    return systemDependentPath.substring(lastSlashPos + 1);
  }

  @Nullable
  public SemVer getVersion() {
    final Path packagePath = NodePlatformUtils.getDir(systemDependentPath);
    if (packagePath == null) return null;
    return PackageJsonUtil.getPackageVersion(packagePath);
  }

  @NotNull
  public Promise<SemVer> getVersionPromise() {
    return Promises.resolvedPromise(getVersion());
  }

  @NotNull
  public String getPresentablePath() {
    final String userHome = FileUtil.toSystemDependentName(SystemProperties.getUserHome());
    final String shortenedUserHome = StringUtils.removeEnd(userHome, File.separator);

    // Appending the separator to the home prefix stops a sibling such as "/home/userx" from
    // matching home "/home/user". The remainder keeps its leading separator, giving "~/proj".
    if (!StringUtils.isBlank(shortenedUserHome) && StringUtils.startsWith(systemDependentPath, shortenedUserHome + File.separatorChar)) {
      return "~" + systemDependentPath.substring(shortenedUserHome.length());
    }
    return systemDependentPath;
  }

  public boolean isValid() {
    if (StringUtils.isBlank(systemDependentPath)) {
      return false;
    }
    final Path path = NodePlatformUtils.getDir(systemDependentPath);
    // A relative path is rejected even when it names an existing directory.
    return path != null && path.isAbsolute() && Files.isDirectory(path);
  }

  @Nullable
  public String validateAndGetErrorMessage(@NotNull String packageName) {
    return StringUtils.isBlank(systemDependentPath) ?
      NodeJsBundle.message("dialog.message.unspecified.package", packageName) :
      NodeUtil.validateLocalPackageDirectory(systemDependentPath, packageName);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || !Objects.equals(getClass(), o.getClass())) return false;
    NodePackage aPackage = (NodePackage)o;
    return Objects.equals(systemDependentPath, aPackage.systemDependentPath);
  }

  @Override
  public int hashCode() {
    return systemDependentPath.hashCode();
  }

  @Override
  @NotNull
  public String toString() {
    return getPresentablePath();
  }

  @NotNull
  public String getSystemDependentPath() {
    return systemDependentPath;
  }

}
