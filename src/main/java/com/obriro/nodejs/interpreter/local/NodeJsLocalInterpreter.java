/*
 * Represents a Node.js executable at a local path and answers questions about it: its display and
 * reference names, whether it can run, whether it is a version-switching wrapper, and where npm
 * keeps global packages. Identity is the system-independent path, which equals, hashCode and
 * toString all use. The global prefix comes from running npm config get prefix once per instance
 * on a pooled thread. Callers wait at most two seconds for it and otherwise guess it from the
 * executable's location. getGlobalNodeModulesVirtualDir builds on that prefix and resolves the
 * directory in the virtual file system, while version queries are delegated to
 * NodeJsLocalInterpreterManager.
 */
package com.obriro.nodejs.interpreter.local;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.NodeTargetRun;
import com.obriro.nodejs.boilerplate.NodeTargetRunOptions;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.boilerplate.npm.NpmCommand;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.utils.CommandUtils;
import com.obriro.nodejs.utils.NodeUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.CapturingProcessRunner;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.NullableConsumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.intellij.util.SystemProperties;
import com.intellij.util.TimeoutUtil;
import com.intellij.util.text.SemVer;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeJsLocalInterpreter extends NodeJsInterpreter {
    private static final Logger LOG = Logger.getInstance(NodeJsLocalInterpreter.class);

    /**
     * How long callers block waiting for {@code npm config get prefix} before guessing
     */
    private static final int BLOCKING_WAIT_TIMEOUT_MILLIS = 2000;
    /**
     * Timeout for the {@code npm config get prefix} process itself
     */
    private static final int TOTAL_WAIT_TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(30);

    /**
     * Created lazily under configPrefixFutureLock and never cleared, so npm runs at most once per
     * instance and every later call reuses that outcome, including a null result after a failure.
     */
    private FutureTask<String> configPrefixFutureTask;
    private final String interpreterSystemIndependentPath;
    private final String interpreterSystemDependentPath;
    private final File interpreterPath;

    /**
     * Guards only creation and publication of configPrefixFutureTask, so concurrent first callers
     * share one task.
     */
    private final Object configPrefixFutureLock = new Object();

    /**
     * The path is kept in both separator forms and is not checked here; isValid does the existence
     * check on demand.
     */
    public NodeJsLocalInterpreter(@NotNull String interpreterPath) {
        interpreterSystemIndependentPath = FileUtil.toSystemIndependentName(interpreterPath);
        interpreterSystemDependentPath = FileUtil.toSystemDependentName(interpreterPath);
        this.interpreterPath = new File(interpreterPath);
    }

    @Override
    @NotNull
    public String getReferenceName() {
        // On Windows the suffix is dropped, so C:\nodejs\node.exe becomes C:/nodejs/node; the
        // match is case-sensitive, so NODE.EXE keeps its suffix.
        String ref = interpreterSystemIndependentPath;
        if (SystemInfo.isWindows && ref.endsWith(".exe")) {
            ref = ref.substring(0, ref.length() - ".exe".length());
        }
        return ref;
    }

    @Override
    @NotNull
    public String getPresentableName() {
        String userHome = FileUtil.toSystemDependentName(SystemProperties.getUserHome());
        if (StringUtil.isEmptyOrSpaces(userHome)) return interpreterSystemDependentPath;

        // A trailing separator on the home path is trimmed first, so with home /home/u the path
        // /home/u/.nvm/node shows as ~/.nvm/node, while /home/u2/node stays unchanged because a
        // separator must follow the home part.
        String prependWith = StringUtil.trimEnd(userHome, File.separatorChar);
        return interpreterSystemDependentPath.startsWith(prependWith + File.separatorChar)
                ? "~" + interpreterSystemDependentPath.substring(prependWith.length())
                : interpreterSystemDependentPath;
    }

    @Override
    @Nullable
    public Ref<SemVer> getCachedVersion() {
        return NodeJsLocalInterpreterManager.getInstance().getCachedVersion(this);
    }

    @Override
    public void fetchVersion(@NotNull NullableConsumer<? super SemVer> nullableConsumer) {
        NodeJsLocalInterpreterManager.getInstance().fetchVersion(this, nullableConsumer);
    }

    @Nullable
    @Override
    public String validate() {
        // Returns null when the file exists and is executable, otherwise a localized error
        // message.
        if (isValid()) return null;
        return NodeJsBundle.message("node.interpreter.unspecified.error.text");
    }

    @NotNull
    public String getInterpreterSystemDependentPath() {
        return interpreterSystemDependentPath;
    }

    @NotNull
    public String getInterpreterSystemIndependentPath() {
        return interpreterSystemIndependentPath;
    }

    public boolean isValid() {
        return interpreterPath.isFile() && interpreterPath.canExecute();
    }

    @NotNull
    @Override
    public NodeJsLocalInterpreterType getType() {
        return NodeJsLocalInterpreterType.getInstance();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NodeJsLocalInterpreter other = (NodeJsLocalInterpreter) o;
        // Comparing the system-independent form makes C:\a\node.exe and C:/a/node.exe equal, but
        // the comparison stays case-sensitive on every platform.
        return interpreterSystemIndependentPath.equals(other.interpreterSystemIndependentPath);
    }

    @Override
    public int hashCode() {
        return interpreterSystemIndependentPath.hashCode();
    }

    @Override
    public String toString() {
        return interpreterSystemIndependentPath;
    }

    /**
     * Returns NODIST_PREFIX with forward slashes and a guaranteed trailing slash, so callers can
     * append "bin" and use it as a path prefix; null off Windows or when the variable is unset or
     * empty.
     */
    @Nullable
    private static String getWinNodistPrefixSystemIndependent() {
        if (!SystemInfo.isWindows) return null;
        String winNodistPrefix = EnvironmentUtil.getValue("NODIST_PREFIX");
        if (!StringUtil.isNotEmpty(winNodistPrefix)) return null;
        String systemIndependentPath = FileUtil.toSystemIndependentName(winNodistPrefix);
        return systemIndependentPath.endsWith("/") ? systemIndependentPath : systemIndependentPath + "/";
    }

    /**
     * E.g. Windows {@code nodist}, {@code volta}
     */
    public boolean isWrapperSwitchingVersionsInside() {
        String winNodistPrefix = getWinNodistPrefixSystemIndependent();
        // Inside the nodist prefix only the executable directly in <prefix>bin counts, e.g. prefix
        // C:/nodist/ gives true for C:/nodist/bin/node.exe and false for C:/nodist/v/16/node.exe,
        // without the shim and Volta checks below.
        if (winNodistPrefix != null && interpreterSystemIndependentPath.startsWith(winNodistPrefix)) {
            return PathUtil.getParentPath(interpreterSystemIndependentPath).equals(winNodistPrefix + "bin");
        }
        return NodeUtil.isShimsNode(this)
                || interpreterSystemIndependentPath.endsWith("/.volta/bin/node") // Unix, macOS
                || interpreterSystemIndependentPath.endsWith("/Volta/node.exe"); // Windows
    }

    @SuppressWarnings({"BlockingMethodInNonBlockingContext", "resource"})
    @Nullable
    public VirtualFile getGlobalNodeModulesVirtualDir() {
        // May block the caller for up to BLOCKING_WAIT_TIMEOUT_MILLIS while npm runs.
        String configPrefix = getConfigPrefix();
        if (StringUtil.isEmpty(configPrefix)) {
            return null;
        }
        // Windows keeps global packages directly under the prefix, other systems under
        // lib/node_modules.
        File globalNodeModulesDir = SystemInfo.isWindows ?
                new File(configPrefix, "node_modules") :
                new File(configPrefix, "lib/node_modules");
        if (!globalNodeModulesDir.isDirectory()) {
            return null;
        }

        var localFileSystem = LocalFileSystem.getInstance();
        VirtualFile virtualFile = localFileSystem.findFileByIoFile(globalNodeModulesDir);

        if (virtualFile == null) {
            // A synchronous refresh needs the write-intent lock and a write-safe modality;
            // otherwise a write-thread refresh is queued, this call returns null, and a later call
            // can find the directory once the refresh has run.
            if (ApplicationManager.getApplication().isWriteIntentLockAcquired() &&
                    TransactionGuard.getInstance().isWriteSafeModality(ModalityState.defaultModalityState())) {
                virtualFile = WriteAction.compute(() -> refresh(globalNodeModulesDir, true));
            } else {
                ApplicationManager.getApplication().invokeLaterOnWriteThread(() -> {
                    WriteAction.run(() -> refresh(globalNodeModulesDir, false));
                });
            }
        }
        return virtualFile;
    }

    @Nullable
    public String getConfigPrefix() {
        // The npm result is used only if it names an existing directory; otherwise the guess is
        // returned, which is null only when the interpreter path has no parent.
        String fetchedPrefix = fetchConfigPrefix();
        if (!StringUtil.isEmpty(fetchedPrefix) && new File(fetchedPrefix).isDirectory()) {
            return fetchedPrefix;
        }

        String guessedPrefix = guessConfigPrefix();
        LOG.info("Guessed config prefix for " + interpreterSystemDependentPath + ": " + guessedPrefix);
        return guessedPrefix;
    }

    @Nullable
    public static NodeJsLocalInterpreter tryCast(@Nullable NodeJsInterpreter nodeJsInterpreter) {
        return ObjectUtils.tryCast(nodeJsInterpreter, NodeJsLocalInterpreter.class);
    }

    @SuppressWarnings("SameParameterValue")
    @Nullable
    private static VirtualFile refresh(@NotNull File globalNodeModulesDir, boolean sync) {
        var localFileSystem = LocalFileSystem.getInstance();
        VirtualFile refreshed = localFileSystem.refreshAndFindFileByIoFile(globalNodeModulesDir);
        String message = refreshed != null ? "success" : "not found";
        LOG.info("Npm global node_modules (" + globalNodeModulesDir + ") " +
                (sync ? "sync" : "async") + " refresh: " + message);
        return refreshed;
    }

    @Nullable
    private String guessConfigPrefix() {
        // A bare name such as node has no parent, so no guess is possible.
        File binDir = interpreterPath.getParentFile();
        if (binDir == null) {
            return null;
        }

        if (SystemInfo.isWindows && !isEmptyNpmRc(binDir)) {
            String appData = StringUtil.notNullize(EnvironmentUtil.getValue("APPDATA")).trim();
            if (!appData.isEmpty()) {
                var appDataNpmDir = new File(appData, "npm");
                if (appDataNpmDir.isAbsolute() && appDataNpmDir.isDirectory()) {
                    return appDataNpmDir.getAbsolutePath();
                }
            }
        }

        if (SystemInfo.isWindows) {
            return binDir.getAbsolutePath();
        } else {
            // Outside Windows the prefix is the parent of bin, e.g. /usr/local/bin/node gives
            // /usr/local; for /node the bin directory / has no parent and is returned itself.
            File prefixDir = binDir.getParentFile();
            return Objects.requireNonNullElse(prefixDir, binDir).getAbsolutePath();
        }
    }

    /**
     * Checks whether {@code <binDir>/node_modules/npm/npmrc} is an existing empty file.
     */
    private static boolean isEmptyNpmRc(@NotNull File binDir) {
        String fileRelPath = "node_modules" + File.separator + "npm" + File.separator + "npmrc";
        var npmRcAsFile = new File(binDir, fileRelPath);
        return npmRcAsFile.isFile() && npmRcAsFile.length() == 0;
    }

    @Nullable
    private String fetchConfigPrefix() {
        FutureTask<String> futureTask;
        // The wait happens outside the lock, so a slow npm run never blocks other callers from
        // reaching get.
        synchronized (configPrefixFutureLock) {
            futureTask = configPrefixFutureTask;
            if (futureTask == null) {
                // IntelliJ's ExecutionException becomes a null result; other failures thrown by
                // doFetchConfigPrefix surface from get as java.util.concurrent.ExecutionException
                // and also give null.
                futureTask = new FutureTask<>(() -> {
                    try {
                        return doFetchConfigPrefix();
                    } catch (ExecutionException e) {
                        LOG.warn("Failed to run 'npm config get prefix'", e);
                        return null;
                    }
                });
                ApplicationManager.getApplication().executeOnPooledThread(futureTask);
                configPrefixFutureTask = futureTask;
            }
        }
        try {
            // A timeout does not cancel the task: npm keeps running for up to
            // TOTAL_WAIT_TIMEOUT_MILLIS, and later calls return its value at once when it is done.
            return futureTask.get(BLOCKING_WAIT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            LOG.warn("Interrupted npm global package dir calculation", e);
            return null;
        } catch (java.util.concurrent.ExecutionException ignored) {
            return null;
        } catch (TimeoutException e) {
            LOG.warn("Npm global package dir hasn't been calculated in " + BLOCKING_WAIT_TIMEOUT_MILLIS + " ms, making a guess");
            return null;
        }
    }

    @NotNull
    private String doFetchConfigPrefix() throws ProcessCanceledException, ExecutionException {
        long startTime = System.nanoTime();
        NodeTargetRun nodeRun = new NodeTargetRun(
                this, ProjectManager.getInstance().getDefaultProject(), NodeTargetRunOptions.defaultPtyOptions(false)
        );
        NodePackage npmPackage = CommandUtils.configureNpmCommand(
                nodeRun, NodePackageRef.create("npm"), NpmCommand.CONFIG, List.of("get", "prefix")
        );
        var processWithCmdLine = nodeRun.startProcessEx(npmPackage);
        CapturingProcessRunner processRunner = new CapturingProcessRunner(processWithCmdLine.getProcessHandler());

        // The process is killed if it runs past 30 seconds, and that case is reported as an
        // ExecutionException.
        ProcessOutput output = processRunner.runProcess(TOTAL_WAIT_TIMEOUT_MILLIS, true);
        String cmdLine = processWithCmdLine.getCommandLinePresentation();
        if (output.isTimeout()) {
            throw new ExecutionException(
                    NodeJsBundle.message("node.interpreter.command_timed_out.dialog.message", cmdLine, TOTAL_WAIT_TIMEOUT_MILLIS));
        }

        // Only stdout is read; empty output gives an empty string, which makes getConfigPrefix
        // fall back to guessing.
        String npmPrefix = output.getStdout().trim();
        LOG.info(cmdLine + "=" + npmPrefix + " (" + TimeoutUtil.getDurationMillis(startTime) + " ms)");
        return FileUtil.expandUserHome(npmPrefix);
    }
}
