/*
 * Finds Node.js executables on the local machine and recognises names that refer to the PATH
 * interpreter. detectAllLocalInterpreters starts from PATH matches and then has each
 * version-manager helper (nvm, Homebrew, nodist, n, asdf) append executables to the same list in
 * that fixed order. Most helpers funnel through addInterpretersFromVersionsDir, which keeps
 * version subdirectories whose names parse as semantic versions. The class is stateless and only
 * exposes static methods.
 */
package com.obriro.nodejs.interpreter.local;

import com.obriro.nodejs.interpreter.NodeJsInterpreterRef;
import com.obriro.nodejs.utils.NodeUtil;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.SystemProperties;
import com.intellij.util.text.SemVer;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodeJsLocalInterpreterUtil {

    @NonNls
    public static final String NODE = "node";

    public static final String WIN_EXE_EXT = ".exe";

    public static final String NODE_INTERPRETER_BASE_NAME = SystemInfo.isWindows ? "node.exe" : NODE;

    /**
     * Rejects paths containing "Microsoft HPC Pack" on Windows and exactly /usr/sbin/node on Unix,
     * and accepts every other file.
     */
    private static final FileFilter NODE_FILTER = file -> {
        if (SystemInfo.isWindows && file.getAbsolutePath().contains("Microsoft HPC Pack")) return false;
        if (SystemInfo.isUnix && "/usr/sbin/node".equals(file.getAbsolutePath())) return false;
        return true;
    };

    /**
     * 根据名称查找node解释器
     * @param interpreterName 解释器名称
     */
    @Nullable
    public static File findInterpreterByName(@NotNull String interpreterName) {
        // Returns the first PATH match the filter accepts, or null when none is found.
        return PathEnvironmentVariableUtil.findInPath(interpreterName, NODE_FILTER);
    }

    @Nullable
    public static File findNvmVersionsNodeDir() {
        // The result is <nvm dir>/versions/node, so NVM_DIR=/home/u/.nvm yields
        // /home/u/.nvm/versions/node, and null is returned when no nvm dir is known, when it is
        // relative, or when that subdirectory is missing.
        String nvmDirOnNix = getNvmDirPath();
        if (nvmDirOnNix == null) return null;
        File nvmDir = new File(nvmDirOnNix);
        if (!nvmDir.isAbsolute()) return null;
        File nvmVersionsNodeDir = nvmDir.toPath().resolve("versions").resolve("node").toFile();
        if (nvmVersionsNodeDir.isDirectory()) return nvmVersionsNodeDir;
        else return null;
    }

    /**
     * 检查所有的node环境
     * @return 返回系统上所有的node环境
     */
    @NotNull
    public static List<File> detectAllLocalInterpreters() {
        // This is copied into a mutable list because each helper below appends to it, so PATH hits
        // come first and entries keep discovery order.
        List<File> files = new ArrayList<>(PathEnvironmentVariableUtil.findAllExeFilesInPath(NODE_INTERPRETER_BASE_NAME, NODE_FILTER));
        addInterpretersFromNvm(files);
        addInterpretersFromHomeBrew(files);
        addInterpretersFromNodist(files);
        addInterpretersFromN(files);
        addInterpretersFromAsdf(files);
        // fall back to the interpreter under the configured prefix
        if (CollectionUtils.isEmpty(files)) {
            // The prefix lookup therefore never adds to a list that already has entries.
            addLocalInterpreter(files);
        }
        return files;
    }

    /**
     * 判断当前node源是从本地环境中引用
     * @param nodeJsInterpreterRef 解释器
     * @return true代表是从本地环境中引用。
     */
    public static boolean isNodeFromPathRef(@NotNull NodeJsInterpreterRef nodeJsInterpreterRef) {
        return isNodeFromPathRef(nodeJsInterpreterRef.getReferenceName());
    }

    /**
     * 判断当前node源是从本地环境中引用
     * @param referenceName 解释器名称
     * @return true代表是从本地环境中引用。
     */
    public static boolean isNodeFromPathRef(@NotNull String referenceName) {
        // On non-Windows both constants are "node"; on Windows "node.exe" is accepted as well.
        return NODE.equals(referenceName) || NODE_INTERPRETER_BASE_NAME.equals(referenceName);
    }

    public static boolean isNodePathEnds(@NotNull String referenceName) {
        // This is a plain suffix test, so "/usr/bin/node" matches and so does any name ending in
        // the base name.
        return referenceName.endsWith(NODE_INTERPRETER_BASE_NAME);
    }

    @Nullable
    public static SemVer parseSemVer(@NotNull String fileName) {
        // One leading "v" is stripped, so "v18.17.0" is parsed as "18.17.0"; names that do not
        // parse yield null.
        return SemVer.parseFromText(StringUtil.trimStart(fileName, "v"));
    }

    private static void addInterpretersFromNodist(@NotNull List<? super File> files) {
        // Nodist is only looked up on Windows, where both its "v" and "v-x64" folders hold
        // node.exe directly in each version directory.
        if (SystemInfo.isWindows) {
            String nodistPrefix = EnvironmentUtil.getValue("NODIST_PREFIX");
            if (StringUtil.isEmpty(nodistPrefix)) return;
            File nodistDir = new File(nodistPrefix);
            if (!nodistDir.isAbsolute() || !nodistDir.isDirectory()) return;
            addInterpretersFromVersionsDir(files, new File(nodistDir, "v"), false);
            addInterpretersFromVersionsDir(files, new File(nodistDir, "v-x64"), false);
        }
    }

    private static void addInterpretersFromNvm(@NotNull List<? super File> files) {
        File nvmVersionsNodeDir = findNvmVersionsNodeDir();
        if (nvmVersionsNodeDir != null)
            addInterpretersFromVersionsDir(files, nvmVersionsNodeDir, true);
    }

    /**
     * 从环境变量中获取NVM_DIR路径
     */
    @Nullable
    private static String getNvmDirPath() {
        String nvmDirOnNix = EnvironmentUtil.getValue("NVM_DIR");
        // When NVM_DIR is unset or empty, Unix falls back to ~/.nvm, while other systems keep the
        // empty value and nullize turns it into null.
        if (SystemInfo.isUnix && StringUtil.isEmpty(nvmDirOnNix)) {
            nvmDirOnNix = SystemProperties.getUserHome() + "/.nvm";
        }
        return StringUtil.nullize(nvmDirOnNix);
    }

    private static void addInterpretersFromHomeBrew(@NotNull List<? super File> files) {
        // This fixed Cellar path is skipped silently when it is not a directory.
        addInterpretersFromVersionsDir(files, new File("/usr/local/Cellar/node"), true);
    }

    private static void addInterpretersFromVersionsDir(@NotNull List<? super File> files, @NotNull File versionsDir, boolean installBin) {
        // The default filter keeps only children whose names parse as versions, such as "v20.1.0"
        // or "20.1.0".
        addInterpretersFromVersionsDir(files, versionsDir, installBin, it -> parseSemVer(it.getName()) != null);
    }

    private static void addInterpretersFromVersionsDir(@NotNull List<? super File> files,
                                                       @NotNull File versionsDir,
                                                       boolean installBin,
                                                       Function<? super File, Boolean> filter) {
        if (versionsDir.isDirectory()) {
            // listFiles returns null on an I/O error, which is treated as no children.
            File[] children = versionsDir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (filter.apply(child)) {
                        // With installBin the candidate is <child>/bin/<base name>, for example
                        // v20.1.0/bin/node; without it the candidate is <child>/<base name>.
                        File exe = new File(child, installBin
                                ? "bin" + File.separator + NODE_INTERPRETER_BASE_NAME
                                : NODE_INTERPRETER_BASE_NAME);
                        // Only existing regular files that are executable are added.
                        if (exe.isFile() && exe.canExecute()) {
                            files.add(exe);
                        }
                    }
                }
            }
        }
    }

    private static void addInterpretersFromN(@NotNull List<? super File> files) {
        String nPrefix = EnvironmentUtil.getValue("N_PREFIX");
        // An empty N_PREFIX defaults to ~/n on Unix and ends the search elsewhere.
        if (StringUtil.isEmpty(nPrefix)) {
            if (!SystemInfo.isUnix) return;
            nPrefix = SystemProperties.getUserHome() + "/n";
        }
        File nDir = new File(nPrefix);
        if (!nDir.isAbsolute() || !nDir.isDirectory()) return;

        // Active N install
        File exe = new File(nDir, "bin" + File.separator + NODE_INTERPRETER_BASE_NAME);
        if (exe.isFile() && exe.canExecute())
            files.add(exe);

        // Node.js versions installed by N
        addInterpretersFromVersionsDir(files, new File(nDir, "n/versions/node"), true);

        // io.js versions installed by N
        addInterpretersFromVersionsDir(files, new File(nDir, "n/versions/io"), true);
    }

    private static void addInterpretersFromAsdf(@NotNull List<? super File> files) {
        String asdfDirOnNix = NodeUtil.getAsdfDirSystemIndependentPath();
        // An empty asdf path becomes null so the guard below returns early.
        File asdfDir = StringUtil.isNotEmpty(asdfDirOnNix) ? new File(asdfDirOnNix) : null;
        if (asdfDir == null || !asdfDir.isAbsolute() || !asdfDir.isDirectory()) return;

        // The asdf shim is added before the per-version installs under installs/nodejs.
        File exe = new File(asdfDir, "shims" + File.separator + NODE_INTERPRETER_BASE_NAME);
        if (exe.isFile() && exe.canExecute())
            files.add(exe);

        addInterpretersFromVersionsDir(files, new File(asdfDir, "installs/nodejs"), true);
    }

    private static void addLocalInterpreter(@NotNull List<? super File> result) {
        // Asks a base-name interpreter for its configured prefix and looks for
        // <prefix>/bin/<reported path>.
        NodeJsLocalInterpreter interpreter = new NodeJsLocalInterpreter(NODE_INTERPRETER_BASE_NAME);
        String prefix = interpreter.getConfigPrefix();
        if (StringUtil.isNotEmpty(prefix)) {
            Path nodePath = Paths.get(prefix).resolve("bin").resolve(interpreter.getInterpreterSystemDependentPath());
            // Here only existence is checked, not whether the file is executable.
            if (Files.exists(nodePath)) {
                result.add(nodePath.toFile());
            }
        }
    }

    private NodeJsLocalInterpreterUtil() {
        // This also stops reflective instantiation.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
