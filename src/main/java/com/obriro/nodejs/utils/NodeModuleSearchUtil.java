/*
 * Locates node_modules directories and installed packages for lookup and completion. Project-local
 * searches walk from a file up through its ancestors, asking findChildNodeModulesDir at each level
 * and findModuleWithNameInDirectory for the named package, while content-root searches run inside
 * a read action. Global lookups use a local interpreter's global node_modules directory, a
 * pnpm-global directory under the npm config prefix, and a fixed Yarn folder in the user home.
 * findModulesInFileOrGlobal falls back to the global search only when the ancestor walk finds
 * nothing. The class holds no mutable state; the compiled regex is the only shared field.
 */
package com.obriro.nodejs.utils;

import com.obriro.nodejs.boilerplate.module.CompletionModuleInfo;
import com.obriro.nodejs.boilerplate.module.ModuleType;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.NewVirtualFile;
import com.intellij.util.PathUtil;
import com.intellij.util.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodeModuleSearchUtil {

    /**
     * Captures the single path segment between pnpm-global and node_modules, which
     * findLayoutVersion reads as the layout version after separators have been normalised to
     * forward slashes.
     */
    private static final Pattern PNPM_NODE_MODULES_PATTERN = Pattern.compile("/pnpm-global/([^/]+)/node_modules/");
    public static final String NODE_MODULES = "node_modules";

    /**
     * Gathers the node_modules child of each ancestor, nearest first, starting at the argument
     * itself when it is a directory; the .pnpm directory's own node_modules is checked before the
     * walk stops there.
     */
    public static List<VirtualFile> collectNodeModulesInPathForPnpm(VirtualFile virtualFile) {
        List<VirtualFile> nodeModulesDirs = new ArrayList<>();
        // walk up until the .pnpm directory is reached, otherwise nothing is collected
        for (VirtualFile parent = virtualFile.isDirectory() ? virtualFile : virtualFile.getParent(); parent != null; parent = parent.getParent()) {
            VirtualFile nodeModulesDir = findChildNodeModulesDir(parent);
            if (nodeModulesDir != null) {
                nodeModulesDirs.add(nodeModulesDir);
            }
            if (Objects.equals(parent.getName(), ".pnpm")) {
                return nodeModulesDirs;
            }
        }
        // Reaching the root without meeting a .pnpm ancestor discards everything gathered, so an
        // empty result means either no match or a file outside any .pnpm tree.
        return Collections.emptyList();
    }

    @Nullable
    public static VirtualFile findNodeModulesByPackageJson(@NotNull final VirtualFile virtualFile) {
        // A directory argument gives a null parent, which findChildNodeModulesDir turns into null;
        // a file such as /app/package.json yields /app/node_modules if that directory exists.
        VirtualFile parent = virtualFile.isDirectory() ? null : virtualFile.getParent();
        return findChildNodeModulesDir(parent);
    }

    /**
     * Walks from modulesFile, or its parent when it is a file, up to the root and returns one
     * entry per ancestor whose node_modules holds packageName, nearest first; for /a/b/x.js with
     * the package in both /a/b/node_modules and /node_modules, the list has two entries.
     */
    public static List<CompletionModuleInfo> findModulesByName(@NotNull final VirtualFile modulesFile, @NotNull final String packageName) {
        List<CompletionModuleInfo> result = new ArrayList<>();
        VirtualFile parent = modulesFile.isDirectory() ? modulesFile : modulesFile.getParent();
        while (parent != null) {
            VirtualFile nodeModulesDir = findChildNodeModulesDir(parent);
            if (nodeModulesDir != null) {
                CompletionModuleInfo moduleInfo = findModuleWithNameInDirectory(nodeModulesDir, ModuleType.NODE_MODULES_DIR, packageName);
                if (moduleInfo != null) {
                    result.add(moduleInfo);
                }
            }

            parent = parent.getParent();
        }

        return result;
    }

    @Nullable
    public static VirtualFile findNodeModulesByPackageDir(@NotNull final VirtualFile virtualFile) {
        final VirtualFile parent = virtualFile.getParent();
        if (parent == null) {
            return null;
        }

        // for scoped packages the node_modules directory is one level higher
        final CharSequence parentName = parent.getNameSequence();
        // When virtualFile is itself named node_modules and its parent is a directory, the parent
        // is returned before the scope check runs.
        if (parent.isDirectory() && StringUtil.equals(NODE_MODULES, virtualFile.getNameSequence())) {
            return parent;
        }

        // When isScopeDirName accepts the parent's name the grandparent is returned, one level
        // higher than for an unscoped package; a parent at the root gives null here.
        return NodePlatformUtils.isScopeDirName(parentName) ? parent.getParent() : parent;
    }

    @Nullable
    public static VirtualFile findChildNodeModulesDir(@Nullable final VirtualFile parent) {
        // Null, non-directory or invalid parents short-circuit to null, so callers can pass
        // getParent() results straight in.
        if (parent == null || !parent.isDirectory() || !parent.isValid()) {
            return null;
        }

        VirtualFile nodeModulesDir = parent.findChild(NODE_MODULES);
        // A node_modules entry that is a plain file or has become invalid counts as absent.
        if (nodeModulesDir != null && nodeModulesDir.isDirectory() && nodeModulesDir.isValid()) {
            return nodeModulesDir;
        }

        return null;
    }


    /**
     * Only the node_modules directly under each content root is checked, not nested ones; a
     * disposed project yields an empty list without touching the root manager.
     */
    public static List<CompletionModuleInfo> findModulesByNameInContentRoots(@NotNull final String packageName, @NotNull final Project project) {
        final List<CompletionModuleInfo> moduleInfos = new ArrayList<>();

        if (!project.isDisposed()) {
            // Content roots and their children are read inside a read action; the lambda fills
            // moduleInfos, which is returned once run has finished.
            ReadAction.run(() -> {
                final ProjectRootManager rootManager = ProjectRootManager.getInstance(project);
                for (final VirtualFile contentRoot : rootManager.getContentRoots()) {
                    final VirtualFile dir = findChildNodeModulesDir(contentRoot);
                    if (dir != null) {
                        CompletionModuleInfo moduleInfo = findModuleWithNameInDirectory(dir, ModuleType.NODE_MODULES_DIR, packageName);
                        if (moduleInfo != null) {
                            moduleInfos.add(moduleInfo);
                        }
                    }
                }
            });
        }
        return moduleInfos;
    }

    @Nullable
    public static CompletionModuleInfo findModuleWithNameInDirectory(@NotNull VirtualFile dir, @NotNull ModuleType moduleType,
                                                                     @NotNull String packageName) {
        // Delegates with refresh off, so only entries the virtual file system already knows can be
        // found.
        return findModuleWithNameInDirectory(dir, moduleType, packageName, false);
    }

    @Nullable
    public static CompletionModuleInfo findModuleWithNameInDirectory(@NotNull VirtualFile dir, @NotNull ModuleType moduleType,
                                                                     @NotNull String packageName, boolean refresh) {
        // packageName is resolved as a relative path, so a scoped name such as @scope/pkg descends
        // two levels.
        VirtualFile moduleFile = dir.findFileByRelativePath(packageName);
        // The refresh fallback runs only when requested, after the cached lookup failed, for a
        // NewVirtualFile, and only on the event dispatch thread.
        if (refresh && moduleFile == null && dir instanceof NewVirtualFile && ApplicationManager.getApplication().isDispatchThread()) {
            moduleFile = ((NewVirtualFile) dir).refreshAndFindChild(packageName);
        }

        if (moduleFile != null && NodePlatformUtils.canLoad(moduleFile)) {
            // Directories keep their full name while files drop the extension, so pkg.js becomes
            // pkg.
            String moduleName = moduleFile.isDirectory() ? moduleFile.getName() : moduleFile.getNameWithoutExtension();
            return new CompletionModuleInfo(moduleName, moduleFile, moduleType);
        }
        return null;
    }

    /**
     * Returns at most one entry, the package in the local interpreter's global node_modules
     * directory looked up with refresh; a null or non-local interpreter, or a missing global
     * directory, gives an empty list.
     */
    public static List<CompletionModuleInfo> findGloballyInstalledModules(@NotNull final String packageName, @Nullable final NodeJsInterpreter interpreter) {
        List<CompletionModuleInfo> moduleInfos = new ArrayList<>();
        NodeJsLocalInterpreter localInterpreter = NodeJsLocalInterpreter.tryCast(interpreter);

        VirtualFile globalDir = localInterpreter != null ? localInterpreter.getGlobalNodeModulesVirtualDir() : null;


        if (globalDir != null) {
            CompletionModuleInfo completionModuleInfo = findModuleWithNameInDirectory(globalDir, ModuleType.GLOBAL_FOLDER, packageName, true);
            if (completionModuleInfo != null) {
                moduleInfos.add(completionModuleInfo);
            }
        }
        return moduleInfos;
    }


    /**
     * 查找项目目录，查找全局node_modules 目录
     */
    public static List<CompletionModuleInfo> findModulesInFileOrGlobal(
            @NotNull String packageName,
            @NotNull VirtualFile virtualFile,
            @Nullable NodeJsInterpreter nodeJsInterpreter) {
        List<CompletionModuleInfo> moduleInfos = new ArrayList<>();
        // 先查找当前项目路径
        List<CompletionModuleInfo> moduleInfosByName = findModulesByName(virtualFile, packageName);
        moduleInfos.addAll(moduleInfosByName);
        // 如果没有查找到，则查找全局
        if (moduleInfos.isEmpty()) {
            // A local match anywhere up the tree suppresses the global lookup entirely, so a local
            // install shadows a global one.
            List<CompletionModuleInfo> globalModuleInfos = findGloballyInstalledModules(packageName, nodeJsInterpreter);
            moduleInfos.addAll(globalModuleInfos);
        }

        return moduleInfos;
    }

    /**
     * 查找全局modules 目录，查找Pnpm 包，查找Yarn 包, node_modules
     */
    @NotNull
    public static List<File> findGloballyInstalledPackages(@NotNull String packageName, @Nullable NodeJsInterpreter nodeJsInterpreter) {
        // A null interpreter returns empty before the Yarn lookup, even though that lookup does
        // not use the interpreter.
        if (nodeJsInterpreter == null) {
            return Collections.emptyList();
        }

        List<File> files = new ArrayList<>();

        // Files are appended in the order pnpm, interpreter global directory, then Yarn, so
        // callers taking the first element prefer a pnpm location.
        addPnpGlobalFile(packageName, nodeJsInterpreter, files);

        addGlobalModuleInfos(packageName, nodeJsInterpreter, files);

        addYarnGlobalFile(packageName, files);


        return files;
    }

    private static void addYarnGlobalFile(@NotNull String packageName, @NotNull List<File> files) {
        // The Yarn global folder is consulted only for names containing yarn in any letter case,
        // not for arbitrary packages.
        if (!StringUtil.containsIgnoreCase(packageName, "yarn")) {
            return;
        }

        File yarnGlobalNodeModules = getYarnGlobalNodeModules();
        if (yarnGlobalNodeModules != null) {
            // Only an existing directory is added; a missing package leaves the list unchanged.
            File packageDir = new File(yarnGlobalNodeModules, packageName);
            if (packageDir.isDirectory()) {
                files.add(packageDir);
            }
        }
    }

    private static void addPnpGlobalFile(@NotNull String packageName, @Nullable NodeJsInterpreter nodeJsInterpreter, @NotNull List<File> files) {
        // pnpm
        if (StringUtil.containsIgnoreCase(packageName, "pnpm")) {
            // As with Yarn, only names containing pnpm in any letter case are looked up under
            // pnpm-global.
            Path pnpmGlobalInstallation = getPnpmGlobalInstallation(packageName, nodeJsInterpreter);

            if (pnpmGlobalInstallation != null) {
                files.add(pnpmGlobalInstallation.toFile());
            }
        }
    }

    private static void addGlobalModuleInfos(@NotNull String packageName, @Nullable NodeJsInterpreter nodeJsInterpreter, @NotNull List<File> files) {
        List<CompletionModuleInfo> completionModuleInfos = findGloballyInstalledModules(packageName, nodeJsInterpreter);
        for (CompletionModuleInfo completionModuleInfo : completionModuleInfos) {
            VirtualFile virtualFile = completionModuleInfo.getVirtualFile();
            // Virtual files are converted to java.io.File so all three sources share one list
            // type.
            files.add(VfsUtilCore.virtualToIoFile(virtualFile));
        }
    }

    /**
     * Pnpm global directory = <code>{config prefix}/pnpm-global</code>
     *
     * @param packageName       the name of the global package we want to find
     * @param nodeJsInterpreter the interpreter used to get the config prefix and the pnpm layout version
     * @return Path to the global pnpm package if found
     */
    @Nullable
    public static Path getPnpmGlobalInstallation(@NotNull String packageName, @Nullable NodeJsInterpreter nodeJsInterpreter) {
        // Only a local interpreter exposes a config prefix; a prefix of /usr/local gives
        // /usr/local/pnpm-global, which is searched only if that directory exists.
        final NodeJsLocalInterpreter localInterpreter = NodeJsLocalInterpreter.tryCast(nodeJsInterpreter);
        if (localInterpreter != null) {
            String prefix = localInterpreter.getConfigPrefix();
            if (prefix != null) {
                Path pnpmGlobalPrefix = Paths.get(prefix, "pnpm-global");
                if (Files.isDirectory(pnpmGlobalPrefix)) {
                    return findPnpmGlobalPackage(localInterpreter, packageName, pnpmGlobalPrefix);
                }
            }
        }
        return null;
    }

    /**
     * We are using the Yarn default location for global dependencies
     */
    @Nullable
    public static File getYarnGlobalNodeModules() {
        final String home = SystemProperties.getUserHome();
        if (StringUtil.isNotEmpty(home)) {
            return new File(home, ".config/yarn/global/node_modules");
        }
        return null;
    }

    /**
     * Search the package with its corresponding version.
     *
     * @param packageName         The global package to search
     * @param localInterpreter Allow to find the pnpm global installation path
     * @param installDirs         the pnpm global directory containing one
     *                            directory per layout version
     * @return Path to the global pnpm package if found
     */
    @Nullable
    public static Path findPnpmGlobalPackage(@NotNull NodeJsLocalInterpreter localInterpreter,
                                             @NotNull String packageName, @NotNull Path installDirs) {
        // the target packageName is pnpm, the search is straightforward
        if ("pnpm".equals(packageName)) {
            // For pnpm itself the layout version comes from the script beside the interpreter, so
            // version 5 resolves installDirs/5/node_modules/pnpm, and a missing version gives null
            // without listing installDirs.
            String version = findLayoutVersion(packageName, localInterpreter);
            if (version == null) {
                return null;
            }
            Path pkg = installDirs.resolve(version).resolve("node_modules").resolve(packageName);
            return Files.isDirectory(pkg) ? pkg : null;
        }

        // iterate over all the possible layouts until the package is found
        try (Stream<Path> files = Files.list(installDirs)) {
            return files.map(item -> {
                Path pkg = item.resolve("node_modules").resolve(packageName);
                return Files.isDirectory(pkg) ? pkg : null;
            }).filter(Objects::nonNull).findFirst().orElse(null);
        } catch (IOException e) {
            // An unreadable directory is reported as not found instead of propagating the
            // exception.
            return null;
        }
    }

    /**
     * Reads the script named after the package next to the interpreter and
     * extracts the pnpm global layout version from its content.
     *
     * @param packageName         The package name for which we want to find the pnpm layout
     *                            version used at global install
     * @param localInterpreter The interpreter whose directory contains the script
     * @return Layout version if found
     */
    @Nullable
    public static String findLayoutVersion(@NotNull String packageName, @NotNull NodeJsLocalInterpreter localInterpreter) {
        // script with the package name in the interpreter directory
        String parentRoot = PathUtil.getParentPath(localInterpreter.getInterpreterSystemDependentPath());
        // An interpreter at /usr/local/bin/node with packageName pnpm gives /usr/local/bin/pnpm.
        Path pnpmJsPath = Paths.get(parentRoot).resolve(packageName);
        if (!Files.isRegularFile(pnpmJsPath)) {
            return null;
        }

        try {
            String pnpmJsContent = Files.readString(pnpmJsPath);
            // Backslashes become forward slashes so the regex also matches Windows paths written
            // inside the script.
            String refinedContent = FileUtil.toSystemIndependentName(pnpmJsContent);
            Matcher matchFinder = PNPM_NODE_MODULES_PATTERN.matcher(refinedContent);
            // Only the first match in the script is used.
            if (matchFinder.find()) {
                // group 0 : /pnpm-global/5/node_modules/
                // group 1 : 5
                return matchFinder.group(1);
            }
            return null;
        } catch (IOException e) {
            return null;
        }

    }

    /**
     * True only for a valid non-directory file whose name isPnpJsFileName accepts, lying under a
     * content root with no node_modules between it and that root, outside libraries, in a project
     * isIdeaProject accepts.
     */
    public static boolean isPnpJsFile(@NotNull Project project, @Nullable VirtualFile virtualFile) {
        if (virtualFile == null || 
            !virtualFile.isValid() || 
            virtualFile.isDirectory()) {
            return false;
        }
        
        if (NodePlatformUtils.isPnpJsFileName(virtualFile.getNameSequence())) {
            ProjectFileIndex projectFileIndex = ProjectFileIndex.getInstance(project);
            // Passing false keeps excluded files mapped to their content root instead of null.
            VirtualFile contentRoot = projectFileIndex.getContentRootForFile(virtualFile, false);
            // 文件路径中不能包含 node_modules 目录。
            return contentRoot != null && NodePlatformUtils.hasNotDirectoryInPath(virtualFile, NODE_MODULES, contentRoot) 
                && !projectFileIndex.isInLibrary(virtualFile)
                && NodePlatformUtils.isIdeaProject(project);
        }
        return false;
    }
    private NodeModuleSearchUtil() {
        // Throwing also blocks instantiation through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
