/*
 * Static helpers that find Node.js executables and package binaries on the local file system,
 * classify paths, and build node command lines. Interpreter-based lookups take the interpreter's
 * parent directory and build candidate file names with platform-specific extensions. The first
 * candidate that exists becomes a NodePackage subtype, chosen from the path's content. The asdf
 * directory is resolved once at class load, and the shims check compares interpreter paths against
 * it. Other helpers find project version files, validate package directories and pick a package
 * descriptor for an argument list.
 */
package com.obriro.nodejs.utils;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageDescriptor;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.boilerplate.npm.NpmNodePackage;
import com.obriro.nodejs.boilerplate.npm.NpmPackageDescriptor;
import com.obriro.nodejs.boilerplate.npx.NpxCommand;
import com.obriro.nodejs.boilerplate.npx.NpxNodePackage;
import com.obriro.nodejs.boilerplate.npx.NpxPackageDescriptor;
import com.obriro.nodejs.boilerplate.packagejson.PackageJsonData;
import com.obriro.nodejs.boilerplate.tsx.TsxNodePackage;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.execution.Platform;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.InvalidVirtualFileAccessException;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.PathUtil;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodeUtil {
  public static final String SHIMS = "shims";
  public static final String INSTALLS_NODEJS = "installs/nodejs";

  /**
   * Computed once at class initialization, so later changes to ASDF_DIR are not seen.
   */
  private static final String ASDF_DIR_SYSTEM_INDEPENDENT = findAsdfDirSystemIndependentPath();
  /**
   * The trailing slash is trimmed and then re-added, so exactly one separator precedes "shims" and
   * the value ends with '/'; e.g. "/home/u/.asdf/" gives "/home/u/.asdf/shims/".
   */
  private static final String SHIMS_DIR_SYSTEM_INDEPENDENT =
      StringUtil.trimEnd(ASDF_DIR_SYSTEM_INDEPENDENT, '/') + '/' + SHIMS + '/';

  /**
   * On Windows each binary name yields two candidates, with .cmd tried before .exe; on Unix the
   * bare name is the only candidate.
   */
  public static final EnumMap<Platform, List<String>> EXE_EXT_BY_PLATFORM = new EnumMap<>(Map.of(
      Platform.WINDOWS, List.of(".cmd", ".exe"),
      Platform.UNIX, List.of("")
  ));

  @NotNull
  private static String findAsdfDirSystemIndependentPath() {
    // ASDF_DIR is used only when it is absolute; a relative or missing value falls back to ".asdf"
    // under the user home.
    String asdfDirPath = EnvironmentUtil.getValue("ASDF_DIR");
    return asdfDirPath != null && NodePlatformUtils.isAbsolutePlatformIndependent(asdfDirPath)
           ? FileUtil.toSystemIndependentName(asdfDirPath)
           : FileUtil.toSystemIndependentName(SystemProperties.getUserHome() + "/.asdf");
  }

  /**
   * Reads the "bin" entry for binaryName from the directory's package.json, resolves it against
   * the directory and normalizes it. Returns null when package.json is absent or not found in the
   * virtual file system, when it has no such entry, or when the target is not a regular file.
   */
  @Nullable
  private static Path findBinFile(Path dirPath,
      String binaryName) {
    Path packageJsonPath = dirPath.resolve("package.json");

    Path binPath = null;
    if (Files.isRegularFile(packageJsonPath)) {
      VirtualFile packageJson = LocalFileSystem.getInstance().findFileByNioFile(packageJsonPath);
      String relPath = packageJson != null ? PackageJsonData.getOrCreate(packageJson).getBinPath(binaryName) : null;
      binPath = relPath != null ? dirPath.resolve(relPath) : null;
      if (binPath != null) {
        binPath = binPath.normalize();
      }
    }

    return binPath != null && Files.isRegularFile(binPath) ? binPath : null;
  }

  /**
   * Builds one candidate path per platform extension, joined with the platform separator; e.g.
   * "C:\node" and "npm" on Windows give "C:\node\npm.cmd" and "C:\node\npm.exe".
   */
  @NotNull
  private static List<String> getBinaryFilePaths(
      @NotNull String binaryDirPath,
      @NotNull String binaryName,
      @NotNull Platform platform) {
    return ContainerUtil.map(
        EXE_EXT_BY_PLATFORM.get(platform),
        ext -> binaryDirPath + platform.fileSeparator + binaryName + ext
    );
  }

  @Nullable
  private static NodePackage findBinaryFilePackage(@NotNull String parentDirPath,
      @NotNull String binaryName,
      @NotNull Platform platform,
      @NotNull Function<String, NodePackage> localPackageFactory) {
    List<String> exeFilePaths = getBinaryFilePaths(parentDirPath, binaryName, platform);
    // The factory is applied lazily in extension order, so the first candidate that gives a
    // non-null package wins and later ones are not checked.
    return exeFilePaths.stream().map(localPackageFactory).filter(Objects::nonNull).findFirst().orElse(null);
  }

  @Nullable
  private static NodePackage findLocalBinaryFilePackage(
      @NotNull String parentDirPath,
      @NotNull String binaryName) {
    // The method reference resolves to the single-argument overload, which accepts a candidate
    // only when it is classified as a file.
    return findBinaryFilePackage(parentDirPath, binaryName, Platform.current(), NodeUtil::findLocalBinaryFilePackage);
  }

  /**
   * Order matters: the npm check comes first, then an npx path is used only if its descriptor
   * yields a package, then tsx, and otherwise a plain NodePackage. The contains checks match
   * anywhere in the path, including directory names.
   */
  @NotNull
  private static NodePackage createPackage(@NotNull String path) {
    if (NpmUtil.isNpmPackage(path)) {
      return new NpmNodePackage(path);
    }
    if (path.contains("npx")) {
      NpxNodePackage npxPackage = NpxPackageDescriptor.createNpxPackage(path);
      if (npxPackage != null) {
        return npxPackage;
      }
    }
    if (path.contains("tsx")) {
      return new TsxNodePackage(path);
    }
    return new NodePackage(path);
  }

  /**
   * Options with no space or double quote pass through unchanged; otherwise quotes and backslashes
   * are escaped and the result is wrapped in double quotes, so a b"c becomes "a b\"c".
   */
  private static CharSequence formatNodeOption(String item) {
    if (!StringUtil.containsAnyChar(item, " \"")) {
      return item;
    }

    return StringUtil.wrapWithDoubleQuote(StringUtil.escapeChars(item, new char[]{'"', '\\'}));
  }

  public static @NotNull String getAsdfDirSystemIndependentPath() {
    return ASDF_DIR_SYSTEM_INDEPENDENT;
  }

  /**
   * True only for a file directly inside the shims directory, because no further '/' may follow
   * the prefix; "~/.asdf/shims/node" matches but "~/.asdf/shims/x/node" does not.
   */
  public static boolean isShimsNode(@NotNull NodeJsLocalInterpreter interpreter) {
    String interpreterPath = interpreter.getInterpreterSystemIndependentPath();
    return interpreterPath.startsWith(SHIMS_DIR_SYSTEM_INDEPENDENT) &&
      !StringUtil.contains(interpreterPath, SHIMS_DIR_SYSTEM_INDEPENDENT.length(), interpreterPath.length(), '/');
  }

  @Nullable
  public static String validateLocalPackageDirectory(String packageDirSystemDependent, String packageName) {
    Path packageDir = NodePlatformUtils.getDir(packageDirSystemDependent);
    // A null, relative or non-directory path fails. A regular file gets the "directory expected"
    // message; everything else gets "no such directory".
    if (packageDir == null || !packageDir.isAbsolute() || !Files.isDirectory(packageDir)) {
      if (packageDir == null || !Files.isRegularFile(packageDir)) {
        return NodeJsBundle.message("dialog.message.invalid.package.no.such.directory", packageName);
      }
      return NodeJsBundle.message("dialog.message.invalid.package.file.specified.directory.expected", packageName);
    }
    return null;
  }

  @Nullable
  public static Path findBinFilePath(String moduleDirSystemDependent,
      @NotNull String binaryName) {
    // A directory string that cannot be turned into a path gives null before the package.json bin
    // lookup.
    Path dirPath = NodePlatformUtils.getDir(moduleDirSystemDependent);
    if (dirPath == null) {
      return null;
    }
    return findBinFile(dirPath, binaryName);
  }

  @SuppressWarnings("deprecation")
  @Nullable
  public static VirtualFile findNodeVersionFile(@Nullable Project project) {
    // A default project, or one with no guessable base directory, gives no file.
    VirtualFile baseDir = project != null && !project.isDefault() ? ProjectUtil.guessProjectDir(project) : null;
    VirtualFile nodeVersionFile = null;
    try {
      // An invalidated base directory makes the lookup throw, which is treated as having no
      // version file.
      nodeVersionFile = baseDir != null ? baseDir.findChild(".nvmrc") : null;
    } catch (InvalidVirtualFileAccessException ignore) {
      return null;
    }
    // .nvmrc takes precedence. .node-version is returned when .nvmrc is missing, invalid or a
    // directory, and its own validity is not checked.
    if (nodeVersionFile == null || !nodeVersionFile.isValid() || nodeVersionFile.isDirectory()) {
      nodeVersionFile = baseDir != null ? baseDir.findChild(".node-version") : null;
    }
    return nodeVersionFile;
  }

  @Nullable
  public static FileKind getLocalFileKind(@NotNull String systemDependentPath) {
    // Blank input, malformed paths, relative paths and missing paths all give null.
    if (StringUtil.isEmptyOrSpaces(systemDependentPath)) {
      return null;
    }

    try {
      // A string without the platform separator counts as a bare name and is reported as FILE
      // without touching the disk; e.g. "node" is FILE even if nothing by that name exists.
      if (!systemDependentPath.contains(File.separator)) {
        return FileKind.FILE;
      }

      Path path = Path.of(systemDependentPath);
      if (!path.isAbsolute() || !Files.exists(path)) {
        return null;
      }
      return Files.isDirectory(path) ? FileKind.DIRECTORY : FileKind.FILE;
    } catch (InvalidPathException e) {
      return null;
    }
  }

  @Nullable
  public static FileKind getFileKind(@NotNull String systemDependentPath, @NotNull NodeJsInterpreter interpreter) {
    // Non-local interpreters yield null, so their paths are not classified.
    if (interpreter instanceof NodeJsLocalInterpreter) {
      return getLocalFileKind(systemDependentPath);
    }
    return null;
  }

  @Nullable
  public static NodePackage findBinaryFilePackage(@Nullable NodeJsInterpreter interpreter,
      @NotNull String binaryName) {
    if (interpreter instanceof NodeJsLocalInterpreter localInterpreter) {
      // Searches the interpreter's own directory, so binaries installed next to the node
      // executable are found.
      String parentPath = PathUtil.getParentPath(localInterpreter.getInterpreterSystemDependentPath());

      return findLocalBinaryFilePackage(parentPath, binaryName);
    }
    return null;
  }

  @Nullable
  public static NodePackage findLocalBinaryFilePackageInPath(@NotNull String exeName) {
    File exeFile = PathEnvironmentVariableUtil.findExecutableInPathOnAnyOS(exeName);
    if (exeFile != null) {
      // The absolute path contains a separator, so the file must exist on disk to be accepted.
      return findLocalBinaryFilePackage(exeFile.getAbsolutePath());
    }
    return null;
  }

  @Nullable
  public static NodePackage findLocalBinaryFilePackage(@NotNull String fullPath) {
    if (getLocalFileKind(fullPath) == FileKind.FILE) {
      return createPackage(fullPath);
    }
    return null;
  }

  /**
   * An empty collection throws. Null and empty entries are skipped and not counted. The first kept
   * entry is appended as is, later ones are quoted as needed, and each is followed by a space that
   * is trimmed at the end; e.g. ["node", "", "a b"] gives node "a b".
   */
  public static String joinNodeOptions(Collection<String> matches) {
    if (matches.isEmpty()) {
      throw new IllegalStateException("Check failed.");
    }

    StringBuilder command = new StringBuilder();
    int index = 0;
    for (String item : matches) {
      if (item == null || item.isEmpty()) {
        continue;
      }
      if (index == 0) {
        command.append(item).append(" ");
      } else {
        command.append(formatNodeOption(item)).append(" ");
      }
      index++;
    }
    return command.toString().trim();
  }

  public static Pair<NodePackageDescriptor, List<NodePackageRef>> findDescriptorPackagesPair(
      @NotNull Project project,
      @Nullable NodeJsInterpreter interpreter,
      @NotNull List<NpxCommand> npxCommands,
      @NotNull List<String> args) {
    NodePackageDescriptor packageDescriptor;
    // Non-empty npx commands select the npx descriptor before the arguments are checked for npm.
    if (!npxCommands.isEmpty()) {
      packageDescriptor = new NpxPackageDescriptor(args, npxCommands);
    } else if (NpmUtil.isNpmPackage(args)) {
      packageDescriptor = new NpmPackageDescriptor(args);
    } else {
      packageDescriptor = new NodePackageDescriptor(args);
    }

    // The chosen descriptor lists package refs for the project and interpreter, and both are
    // returned together.
    final List<NodePackageRef> packageRefs = packageDescriptor.listPackageRefs(project, interpreter);
    return Pair.create(packageDescriptor, packageRefs);
  }

  //================================================ Inner Class ====================================================//
  public enum FileKind {
    DIRECTORY, FILE
  }

  //================================================ Constructor ====================================================//
  private NodeUtil() {
    // The constructor throws, so even a reflective instantiation fails.
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }
}
