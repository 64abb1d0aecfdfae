/*
 * Gathers static helpers for Node.js support in the IDE: moving and merging unpacked project
 * folders, quoting paths and converting them between Windows and WSL forms, checking npm package
 * names, deciding whether a file or directory can be loaded as a module, and finding a content
 * root for a file. It also builds and caches the language-server ClientInfo for the running IDE. A
 * separate check sends a random token to PluginVerificationService and accepts the reply only if
 * it is an ECDSA signature over that token. Most methods keep no state; the only shared state is
 * the lazily filled ClientInfo field and the dev-mode flag read at class load.
 */
package com.obriro.nodejs.utils;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.module.NodeCoreModulesCatalog;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.pro.api.PluginVerificationService;
import com.intellij.execution.Platform;
import com.intellij.execution.wsl.WSLUtil;
import com.intellij.execution.wsl.WslPath;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.BaseProjectDirectories;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.OSAgnosticPathUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SmartPointersKt;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PlatformUtils;
import com.intellij.util.io.URLUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.lsp4j.ClientInfo;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodePlatformUtils {
  private static final String[] TYPESCRIPT_EXTENSIONS_WITHOUT_DECLARATIONS = {
    ".ts", ".mts", ".cts", ".tsx"
  };
  private static final String[] TYPESCRIPT_DECLARATIONS_FILE_EXTENSIONS = {
    ".d.ts", ".d.mts", ".d.cts"
  };
  private static final String[] TYPESCRIPT_EXTENSIONS =
    ArrayUtil.mergeArrays(TYPESCRIPT_EXTENSIONS_WITHOUT_DECLARATIONS, TYPESCRIPT_DECLARATIONS_FILE_EXTENSIONS);
  /**
   * Order matters: the TypeScript forms come first, then the other extensions. The same list is
   * used to accept a file extension and to probe index files in this order.
   */
  private static final String[] FILE_EXTENSIONS_IN_ORDER =
    ArrayUtil.mergeArrays(TYPESCRIPT_EXTENSIONS, new String[]{".coffee", ".jsx", ".es6", ".js.flow", ".js", ".json", ".node", ".vue", ".mjs", ".cjs", ".astro", ".svelte"});
  /**
   * Read once when the class loads; true only if the system property is set to "true".
   */
  private static final boolean IN_DEV_MODE = Boolean.getBoolean("idea.plugin.in.sandbox.mode");

  /**
   * Filled on first use by getClientInfo and reused afterwards.
   */
  private static ClientInfo INTELLIJ_CLIENT_INFO;

  public static boolean isDevMode() {
    return IN_DEV_MODE;
  }

  public static boolean isIdeaProject(@NotNull Project project) {
    return ModuleManager.getInstance(project).findModuleByName("intellij.idea.community.main") != null;
  }

  /**
   * Returns the cached value when present; otherwise it asks getOrCreateClientInfo, which rechecks
   * under a lock, and stores the result for later calls.
   */
  public static ClientInfo getClientInfo() {
    if (INTELLIJ_CLIENT_INFO != null) {
      return INTELLIJ_CLIENT_INFO;
    }
    INTELLIJ_CLIENT_INFO = getOrCreateClientInfo();
    return INTELLIJ_CLIENT_INFO;
  }

  /**
   * Each call makes a fresh 10-character token and asks the service to sign it. It returns true
   * only if verifyToken hands back that same token. Any decoding or verification failure yields
   * null and so false.
   */
  public static boolean verified() {
    String token = generateToken();
    String check = PluginVerificationService.getInstance().check(token);

    // The signed response must carry a valid signature over the generated token
    Object verifiedToken = verifyToken(check, token);

    return Objects.equals(verifiedToken, token);
  }

  /**
   * Only ".js" and ".cjs" count here; ".mjs" and other listed extensions return false.
   */
  public static boolean isJavaScriptFile(@NotNull String executeFilePath) {
    return (executeFilePath.endsWith(".js") || executeFilePath.endsWith(".cjs"));
  }


  /**
   * A missing target lets one Files.move rename the whole tree. Otherwise the trees are merged:
   * Files.walk yields the source root first, which skip(1) drops, and then each parent before its
   * children, so directories exist before files move into them. Source directories are left behind
   * once their files have moved.
   */
  public static void moveFolder(Path source, Path target) throws IOException {
    if (!Files.exists(source) || !Files.isDirectory(source)) {
      throw new IOException("Source must be an existing directory");
    }

    if(!Files.exists(target)){
      Files.move(source,target);
    }else{
      try (Stream<Path> paths = Files.walk(source)) {
        paths.skip(1).forEach(sourcePath -> {
          // Path.endsWith(String) compares whole name elements, so only entries named exactly .git
          // or .gitignore are deleted rather than merged.
          if(sourcePath.endsWith(".git") || sourcePath.endsWith(".gitignore")){
            FileUtils.deleteQuietly(sourcePath.toFile());
          }else{
            // Goes through the private overload because the lambda cannot throw IOException;
            // failures come out as RuntimeException.
            moveFolder(source, target, sourcePath);
          }
        });
      }
    }
  }

  /**
   * Flattens a folder nested inside one of the same name. For example, with /tmp/demo/demo
   * present, its contents are merged into /tmp/demo and the inner folder is then removed. Because
   * the target already exists, moveFolder always takes the merge branch here.
   */
  public static void moveLocalUpSameDirectory(@NotNull @NonNls Path path) throws IOException {
    Path dirName = path.getFileName();
    Path nestedDir = path.resolve(dirName);
    if(Files.exists(nestedDir)){
      moveFolder(nestedDir, path);
      FileUtils.deleteQuietly(nestedDir.toFile());
    }
  }

  /**
   * Removes the project's .obriro folder if present; deleteQuietly ignores failures.
   */
  public static void deleteObriRoDir(VirtualFile projectDirectory) {
    Path projectRoot = VfsUtilCore.virtualToIoFile(projectDirectory).toPath();
    Path obriroDir = projectRoot.resolve(".obriro");
    if(Files.exists(obriroDir)){
      FileUtils.deleteQuietly(obriroDir.toFile());
    }
  }

  /**
   * Maps each walked entry to the same relative spot under target. Directories are created, which
   * does nothing if they already exist, and files replace any existing file of the same name.
   */
  private static void moveFolder(Path source, Path target, Path sourcePath) {
    try {
      Path relativePath = source.relativize(sourcePath);
      Path targetPath = target.resolve(relativePath);
      if (Files.isDirectory(sourcePath)) {
        // 如果目标目录不存在，则创建它
        Files.createDirectories(targetPath);
      } else {
        Files.move(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Builds a temp-directory prefix from the last name element. Separators and spaces become '-',
   * so "/home/u/My App" gives the prefix "My-App", and Files.createTempDirectory appends a random
   * suffix. A root or empty path has no name elements and falls back to "tmpproject".
   */
  public static Path tempDirectoryPath(Path path) throws IOException {
    int nameCount = path.getNameCount();
    if(nameCount ==0){
      return Files.createTempDirectory("tmpproject");
    }
    Path fileName = path.getFileName();
    String name = StringUtil.replace(StringUtil.trimStart(fileName.toString(), File.separator), File.separator, "-");
    name = StringUtil.replace(name, "\\", "-");
    return Files.createTempDirectory(StringUtil.replace(name, " ", "-"));
  }

  private static boolean isFile(@Nullable VirtualFile virtualFile) {
    return virtualFile != null && virtualFile.isValid() && !virtualFile.isDirectory();
  }

  private static boolean isScopedPackageName(@Nullable String packageName) {
    return packageName != null && StringUtil.startsWithChar(packageName, '@') && StringUtil.containsChar(packageName, '/');
  }

  private static boolean isUrlFriendly(@NotNull String packageName) {
    if (!isScopedPackageName(packageName)) {
      String urlName = URLUtil.encodeURIComponent(packageName);
      return urlName.equals(packageName);
    }
    else {
      int indexOfSlash = packageName.indexOf("/");
      String urlScope = packageName.substring(1, indexOfSlash);
      String urlName = packageName.substring(indexOfSlash + 1);
      String encodedScope = URLUtil.encodeURIComponent(urlScope);
      String encodedName = URLUtil.encodeURIComponent(urlName);
      return encodedScope.equals(urlScope) && encodedName.equals(urlName);
    }
  }

  /**
   * Prefers the first open project whose guessed directory has a package.json child. Failing that,
   * it takes the first non-null guessed directory it saw, and it returns null when there is none.
   */
  @Nullable
  public static File getWorkingDirectory() {
    VirtualFile firstDir = null;
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
      if (firstDir == null) firstDir = projectDir;
      if (PackageJsonUtil.findChildPackageJsonFile(projectDir) != null) {
        firstDir = projectDir;
        break;
      }
    }
    if (firstDir != null) {
      return VfsUtilCore.virtualToIoFile(firstDir);
    }
    return null;
  }

  /**
   * Returns null for null or empty input and for strings the default file system rejects as a
   * path.
   */
  public static Path getDir(String dir) {
    if(StringUtil.isEmpty(dir)){
      return null;
    }

    try {
      return Path.of(dir);
    }catch (InvalidPathException exception){
      return null;
    }
  }

  /**
   * Walks ancestors upward from the parent and returns false as soon as one is named exactly
   * dirName. The file itself is not checked, and the walk stops before stopAt, so stopAt and its
   * ancestors are never examined.
   */
  public static boolean hasNotDirectoryInPath(@NotNull VirtualFile file, @NotNull String dirName, @Nullable VirtualFile stopAt) {
    for (VirtualFile d = file.getParent(); d != null; d = d.getParent()) {
      if (d.equals(stopAt)) break;
      if (StringUtil.equals(dirName, d.getNameSequence())) {
        return false;
      }
    }
    return true;
  }

  @Nullable
  public static VirtualFile getBaseDirectoryForFile(@NotNull Project project, @NotNull VirtualFile file, boolean useBaseIfNotLoaded) {
    ProjectFileIndex fileIndex = ProjectFileIndex.getInstance(project);
    return fileIndex.getContentRootForFile(file, useBaseIfNotLoaded);
  }

  /**
   * Tries each fallback only while nothing is found yet: the file's content root, then its
   * parent's, then for library files the content root of the source root's parent, and finally
   * BaseProjectDirectories.
   */
  public static VirtualFile getContentRootForFile(@NotNull Project project, @Nullable VirtualFile file) {
    if (file == null) return null;
    ProjectFileIndex fileIndex = ProjectFileIndex.getInstance(project);
    VirtualFile basedOn = file;
    VirtualFile dir = getBaseDirectoryForFile(project, basedOn, false);
    if (dir == null) {
      basedOn = file.getParent();
      if (basedOn != null) {
        dir = fileIndex.getContentRootForFile(basedOn, false);
      }
    }
    if (dir == null && basedOn != null && fileIndex.isInLibrary(basedOn)) {
      VirtualFile root = fileIndex.getSourceRootForFile(basedOn);
      basedOn = root != null ? root.getParent() : null;
      if (basedOn != null) {
        dir = fileIndex.getContentRootForFile(basedOn, false);
      }
    }
    if (dir == null && basedOn != null) {
      dir = BaseProjectDirectories.getInstance(project).getBaseDirectoryFor(basedOn);
    }
    return dir;
  }

  /**
   * Joins parts with the platform's separator, e.g. WINDOWS with "C:" and "a" gives "C:\a".
   */
  public static String joinPath(Platform platform, String... parts) {
    return String.join(String.valueOf(platform.fileSeparator), parts);
  }

  /**
   * When the path contains a space, shell-escaped "\ " is unescaped and the path is quoted unless
   * it already has a quote. Slashes are turned into backslashes afterwards on Windows, so /a/my\
   * dir becomes "\a\my dir".
   */
  @NotNull
  public static String formatPath(@NotNull String path) {
    String result = path;
    if (result.contains(" ")) {
      result = result.replace("\\ ", " ");
      if (!result.contains("\"")) {
        result = "\"" + result + "\"";
      }
    }
    result = SystemInfo.isWindows ? result.replace("/", "\\") : result;
    return result;
  }

  /**
   * Unlike formatPath, this converts separators first, does no unescaping, and quotes on any
   * whitespace, tabs included.
   */
  @NotNull
  public static String formatDebugServerPath(@NotNull String originPath) {
    String path = originPath;
    if (SystemInfo.isWindows) {
      path = path.replace("/", "\\");
    }
    if (StringUtils.containsWhitespace(path)) {
      if (!path.contains("\"")) {
        return StringUtil.wrapWithDoubleQuote(path);
      }
    }
    return path;
  }

  /**
   * Only in the backend mode reported by isFleetBackend, a path starting with "/fsd:" is turned
   * into an absolute local path through File; every other input is returned unchanged.
   */
  @NotNull
  public static String stripRemoteProtocol(@NotNull String path) {
    if (PlatformUtils.isFleetBackend()) {
      if (StringUtils.startsWith(path, "/fsd:")) {
        Path original = Path.of(path);

        return original.toFile().getAbsolutePath();
      }
    }
    return path;
  }

  public static boolean isAbsoluteUnixFilePath(@NotNull String filePath) {
    // A leading "//" is excluded, so UNC-style paths are not taken as Unix absolute paths.
    return filePath.startsWith("/") && !filePath.startsWith("//");
  }

  public static boolean isAbsolutePlatformIndependent(@NotNull String filePath) {
    return OSAgnosticPathUtil.startsWith(filePath, "/") || isWindowsAbsolutePath(filePath);
  }

  public static boolean isWindowsAbsolutePath(@NotNull String filePath) {
    // && binds tighter than ||, so this is true for a bare drive such as "C:" (at most two chars)
    // or for a full DOS absolute path such as "C:\x".
    return filePath.length() <= 2 && OSAgnosticPathUtil.startsWithWindowsDrive(filePath) || OSAgnosticPathUtil.isAbsoluteDosPath(filePath);
  }

  @NlsContexts.DialogMessage
  @Nullable
  public static String validatePackageName(@NotNull String packageName) {
    if (packageName.isEmpty()) {
      return NodeJsBundle.message("node.package.empty.error.message");
    } else if (packageName.startsWith(".")) {
      return NodeJsBundle.message("node.package.name.period.error.message");
    } else if (packageName.startsWith("_")) {
      return NodeJsBundle.message("node.package.name.underscore.error.message");
    } else if (!packageName.trim().equals(packageName)) {
      return NodeJsBundle.message("node.package.name.leading.or.trailing.spaces.error.message");
    } else {
      String[] blackList = {"node_modules", "favicon.ico"};

      for (String bad : blackList) {
        if (StringUtil.toLowerCase(packageName).equals(bad)) {
          return NodeJsBundle.message("node.package.name.forbidden.error.message", bad);
        }
      }

      if (NodeCoreModulesCatalog.isPublicCoreModule(StringUtil.toLowerCase(packageName))) {
        return NodeJsBundle.message("node.package.name.core.module.error.message", packageName);
      } else if (packageName.length() > 214) {
        return NodeJsBundle.message("node.package.name.too.long.error.message", StringUtil.toLowerCase(packageName));
      } else if (!StringUtil.toLowerCase(packageName).equals(packageName)) {
        return NodeJsBundle.message("node.package.name.capital.letters.error.message");
      } else if (StringUtil.containsAnyChar(packageName, "~'!()*")) {
        return NodeJsBundle.message("node.package.name.special.characters.error.message");
      } else if (!isUrlFriendly(packageName)) {
        return NodeJsBundle.message("node.package.name.URL-friendly.characters.error.message");
      } else {
        return null;
      }
    }
  }

  @NotNull
  public static String convertWslPath(@NotNull String path) {
    if (!SystemInfo.isWindows) {
      return path;
    } else {
      String result = WSLUtil.getWindowsPath(path, "/mnt/");
      if (result == null && path.startsWith("/c/Users/")) {
        result = WSLUtil.getWindowsPath(path, "/");
      }

      result = ObjectUtils.notNull(result, path);
      return result;
    }
  }
  public static String validateInterpreterIsSuitableForProjectPath(NodeJsInterpreter interpreter, String projectPath) {
    if (SystemInfo.isWindows) {
      WslPath wslData = WslPath.Companion.parseWindowsUncPath(projectPath);
      if (wslData != null) {
        String interpreterName = interpreter.getReferenceName();
        if (interpreterName.startsWith("wsl://")) {
          int vmIdEnd = interpreterName.indexOf("@", "wsl://".length());
          // indexOf searches from index 6, so a found '@' is at least 6 and -1 means there is no
          // '@'.
          if (vmIdEnd > 0) {
            String interpreterDistId = WSLUtil.getMsId(interpreterName.substring("wsl://".length(), vmIdEnd));
            if (Objects.equals(wslData.getDistributionId(), interpreterDistId)) {
              return null;
            }
          }
        }
        return NodeJsBundle.message("dialog.message.node.interpreter.is.located.in.another.wsl.distribution");
      }
    }

    return null;
  }

  /**
   * Always returns true. If the entry is not a directory and its name starts with any given
   * prefix, a smart pointer to its PsiFile is stored in resultFileRef, so "package-lock" matches
   * "package-lock.json". Directories and non-matching files leave the ref untouched, and a later
   * match overwrites an earlier one.
   */
  public static boolean findAnyFileByNames(String[] filesNames, Ref<SmartPsiElementPointer<PsiFile>> resultFileRef, PsiManager manager, VirtualFile file) {
    int i = 0;
    int filesNamesLength = filesNames.length;

    boolean isCorrectFile;
    boolean result;
    search: {
      isCorrectFile = false;
      if (file.isDirectory()) {
        result = true;
      } else {
        while(true) {
          if (i >= filesNamesLength) {
            result = true;
            break search;
          }

          String fileName = filesNames[i];
          String visitedFileName = file.getName();
          if (StringUtil.startsWith(visitedFileName, fileName)) {
            isCorrectFile = true;
            result = true;
            break;
          }

          ++i;
        }
      }
    }

    if (isCorrectFile) {
      // Throws if the PSI manager gives no PsiFile for the matched file.
      PsiFile packageLockFile = Objects.requireNonNull(manager.findFile(file));

      resultFileRef.set(SmartPointersKt.createSmartPointer(packageLockFile));
      return result;
    } else {
      return result;
    }
  }

  /**
   * Exact name match only; null compares unequal to both.
   */
  public static boolean isPnpJsFileName(@Nullable CharSequence name) {
    return StringUtil.equals(name, ".pnp.js") || StringUtil.equals(name, ".pnp.cjs");
  }

  public static boolean isScopeDirName(@NotNull CharSequence name) {
    return StringUtil.startsWithChar(name, '@');
  }

  /**
   * Throwing here blocks reflective instantiation as well as normal construction.
   */
  private NodePlatformUtils() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }

  /**
   * Directories and files are checked by different rules, both built on FILE_EXTENSIONS_IN_ORDER.
   */
  public static boolean canLoad(@NotNull VirtualFile virtualFile) {
    return virtualFile.isDirectory() ? canLoadDirectory(virtualFile) : canLoadFile(virtualFile);
  }

  private static boolean canLoadFile(@NotNull VirtualFile virtualFile) {
    String extension = virtualFile.getExtension();
    if (extension == null) {
      return false;
    } else {
      for (String fileExtension : FILE_EXTENSIONS_IN_ORDER) {
        // The extension comes without its dot, so an entry matches only when it ends with it and
        // is exactly one char longer: "ts" matches ".ts" but not ".d.ts". getExtension returns
        // only the text after the last dot, so entries with two dots, such as ".d.ts" or
        // ".js.flow", never match.
        if (fileExtension.endsWith(extension) && extension.length() + 1 == fileExtension.length()) {
          return true;
        }
      }

      return false;
    }
  }

  /**
   * A directory is loadable if it has a package.json file, or an index file with any listed
   * extension, tried in list order.
   */
  private static boolean canLoadDirectory(@NotNull VirtualFile virtualFile) {
    if (isFile(virtualFile.findChild("package.json"))) {
      return true;
    } else {
      for (String fileName : FILE_EXTENSIONS_IN_ORDER) {
        if (isFile(virtualFile.findChild("index" + fileName))) {
          return true;
        }
      }

      return false;
    }
  }

  /**
   * Builds 10 characters, each drawn with SecureRandom from a 62-symbol alphabet.
   */
  private static String generateToken() {
    SecureRandom rand = new SecureRandom();
    String charset = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    int tokenLength = 10;

    StringBuilder token = new StringBuilder(tokenLength);
    for (int i = 0; i < tokenLength; i++) {
      int index = rand.nextInt(charset.length());
      token.append(charset.charAt(index));
    }
    return token.toString();
  }

  /**
   * Returns token when signatureToken, Base64-decoded, is a valid SHA256withECDSA signature over
   * the token's bytes in the default charset, checked against the embedded X.509 EC public key.
   * Any exception, including a null or malformed signature, gives null.
   */
  private static Object verifyToken(String signatureToken, String token) {
    try {
      // 读取公钥
      String PUBLIC_KEY_BASE64 = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEcXShGysGGCbeOJar86CglXWxhqSv2Pa+X89LEaTMZOcyio06pXl2JGywThfPzZpf2btwNgrcfLpriWldPI26Fg==";
      byte[] publicKeyBytes = Base64.getDecoder().decode(PUBLIC_KEY_BASE64);
      KeyFactory keyFactory = KeyFactory.getInstance("EC");
      X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
      PublicKey publicKey = keyFactory.generatePublic(keySpec);

      // 创建签名对象并初始化为验证模式
      Signature signature = Signature.getInstance("SHA256withECDSA");
      signature.initVerify(publicKey);

      // 更新待验证的数据（即随机令牌）
      signature.update(token.getBytes());

      // 验证签名
      return signature.verify(Base64.getDecoder().decode(signatureToken.getBytes()))
              ? token
              : null;

    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Synchronized, and it rechecks the field so a value set meanwhile is reused; it does not store
   * the result itself. The version string is formed as "V (build B)" from the version name V and
   * build number B.
   */
  private static synchronized ClientInfo getOrCreateClientInfo() {
    if (INTELLIJ_CLIENT_INFO != null) {
      return INTELLIJ_CLIENT_INFO;
    }

    ApplicationInfo intellijInfo = ApplicationInfo.getInstance();
    String intellijClientName = intellijInfo.getFullApplicationName();
    String internalVersion = intellijInfo.getVersionName();
    String buildNumber = intellijInfo.getBuild().asString();
    String intellijVersion = internalVersion + " (build " + buildNumber + ")";

    return new ClientInfo(intellijClientName, intellijVersion);
  }

}
