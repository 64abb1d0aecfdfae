/*
 * Prepares a local target environment request for launching a Node.js process. It collects Node
 * options tagged as environment-variable-only or not, resolves upload paths into the target,
 * copies user environment variables into the command line builder and can prepend a local
 * interpreter's directory to PATH. On macOS, upload roots under /Applications/ are copied to a
 * temp directory when the request's configuration is a docker or docker-compose target. The copy
 * map lets a working directory be rewritten to its copy, and the temp directories are handed to a
 * NodeProcessAdapter. Create upload roots before calling deleteTempFilesOnTermination, which only
 * attaches that adapter if the temp list is already non-empty.
 */
package com.obriro.nodejs.interpreter;

import com.obriro.nodejs.boilerplate.NodeOptionValue;
import com.obriro.nodejs.boilerplate.NodeProcessAdapter;
import com.obriro.nodejs.boilerplate.NodeTargetRunOptions;
import com.obriro.nodejs.boilerplate.Upload;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.obriro.nodejs.utils.NodePlatformUtils;
import com.intellij.execution.Platform;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.execution.target.TargetEnvironmentConfigurationKt;
import com.intellij.execution.target.TargetEnvironmentType;
import com.intellij.execution.target.TargetProgressIndicator;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.execution.target.local.LocalTargetEnvironmentRequest;
import com.intellij.execution.target.value.DeferredTargetValue;
import com.intellij.execution.target.value.TargetValue;
import com.intellij.lang.LangCoreBundle;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.NioFiles;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.PathMapper;
import com.intellij.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

public class NodeTargetRunSetup {

    private static final Logger LOG = Logger.getInstance(NodeTargetRunSetup.class);
    private static final String PATH = "PATH";
    /**
     * Added only when no PTY options are set, and only for keys the builder does not already hold,
     * so user-supplied values win.
     */
    private static final Map<String, String> NON_TTY_COLOR_ENVIRONMENT_VARIABLES = Map.of(
            "DEBUG_COLORS", "true",
            "COLORTERM", "true",
            "FORCE_COLOR", "true",
            "npm_config_color", "always",
            "MOCHA_COLORS", "1");

    private final NodeTargetRunOptions options;
    private final PathMapper pathMapper;
    /**
     * A fresh local request: configureEnvironment sets its parent environment type and
     * shouldCopyToTmp reads its configuration.
     */
    private final LocalTargetEnvironmentRequest request;
    /**
     * Maps each original upload root to its temp copy; insertion order matters because
     * findCopiedVolumeEntry keeps the first of several equally long matches.
     */
    private final Map<Path, Path> copiedUploadVolumes;
    /**
     * The same list instance is given to the process listener, and a CopyOnWriteArrayList lets it
     * be iterated while other threads append.
     */
    private final List<Path> tempFilesToDeleteOnTermination;
    private final @NotNull List<NodeOptionValue> nodeOptions;

    public NodeTargetRunSetup(@NotNull NodeTargetRunOptions nodeTargetRunOptions) {
        // Runs without a path mapper, so getPathMapper returns null.
        this(nodeTargetRunOptions, null);
    }

    public NodeTargetRunSetup(@NotNull NodeTargetRunOptions nodeTargetRunOptions,
                              @Nullable PathMapper pathMapper) {
        options = nodeTargetRunOptions;
        this.pathMapper = pathMapper;
        request = new LocalTargetEnvironmentRequest();
        copiedUploadVolumes = new LinkedHashMap<>();
        tempFilesToDeleteOnTermination = new CopyOnWriteArrayList<>();
        nodeOptions = new ArrayList<>();
    }

    /**
     * Every value gets the same flag, and insertion order is kept for getNodeOptions.
     */
    public void addNodeOptions(boolean envVarOnly, List<TargetValue<String>> targetValues) {
        for (TargetValue<String> value : targetValues) {
            nodeOptions.add(new NodeOptionValue(value, envVarOnly));
        }
    }

    /**
     * A null filter returns every value; true returns only environment-only options and false only
     * the rest, e.g. entries flagged true, false, true give two values for true and one for false.
     */
    public List<TargetValue<String>> getNodeOptions(@Nullable Boolean envVarOnly) {
        return nodeOptions.stream()
                .filter(nodeOption -> {
                    return envVarOnly == null || envVarOnly.booleanValue() == nodeOption.getPassThroughEnvironmentVariableOnly();
                })
                .map(NodeOptionValue::getValue)
                .toList();
    }

    /**
     * Always returns null; the result travels only through targetPathValue (resolved or failed)
     * and the uploads list.
     */
    public Void requestUploadIntoTarget(DeferredTargetValue<String> targetPathValue,
                                        TargetEnvironment.UploadRoot localRoot,
                                        String localPath,
                                        List<Upload> uploads,
                                        Pair<TargetEnvironment, TargetProgressIndicator> envProgressIndicatorPair) {
        final var environment = envProgressIndicatorPair.getFirst();
        final var targetProgressIndicator = envProgressIndicatorPair.getSecond();
        // A cancelled or stopped indicator halts the deferred value before any upload is recorded.
        if (targetProgressIndicator.isCanceled() || targetProgressIndicator.isStopped()) {
            targetPathValue.stopProceeding();
            return null;
        }

        // The lookup can yield null for an unregistered root; the call below then throws and the
        // catch falls back to localRoot's own path for the message.
        TargetEnvironment.UploadableVolume volume = environment.getUploadVolumes().get(localRoot);
        try {
            final var targetPath = volume.resolveTargetPath(localPath);
            // The upload is recorded only after its target path resolves, so a failed resolution
            // adds nothing to uploads.
            uploads.add(new Upload(volume, localPath));
            targetPathValue.resolve(targetPath);
        } catch (Throwable error) {
            LOG.warn(error);
            var localRootPath = localRoot.getLocalRootPath();
            if (volume != null) {
                localRootPath = volume.getLocalRoot();
            }
            // The indicator is stopped with a message naming the local root and the error, and the
            // failure then reaches whoever waits on targetPathValue.
            targetProgressIndicator.stopWithErrorMessage(
                    LangCoreBundle.message("progress.message.failed.to.resolve.0.1", localRootPath, error.getLocalizedMessage()));
            targetPathValue.resolveFailure(error);
        }
        return null;
    }

    public void deleteTempFilesOnTermination(final ProcessHandler processHandler) {
        // Checked at call time: if no directory has been copied yet, no listener is attached, even
        // if copies are made afterwards.
        if (!tempFilesToDeleteOnTermination.isEmpty()) {
            processHandler.addProcessListener(new NodeProcessAdapter(tempFilesToDeleteOnTermination));
        }
    }

    public void configureEnvironment(@NotNull final TargetedCommandLineBuilder targetedCommandLineBuilder,
                                     @NotNull final EnvironmentVariablesData environmentVariablesData) {
        // User variables are added first, so the color defaults below never replace them.
        Map<String, String> envs = environmentVariablesData.getEnvs();
        for (var entry : envs.entrySet()) {
            targetedCommandLineBuilder.addEnvironmentVariable(entry.getKey(),
                    entry.getValue());
        }
        // Passing parent variables maps to the CONSOLE parent environment; otherwise the process
        // starts with NONE.
        request.setParentEnvironmentType(environmentVariablesData.isPassParentEnvs()
                ? GeneralCommandLine.ParentEnvironmentType.CONSOLE
                : GeneralCommandLine.ParentEnvironmentType.NONE);
        if (options.ptyOptions() == null) {
            addEnvironmentVariablesIfAbsent(targetedCommandLineBuilder);
        }
    }

    /**
     * The local side may be a temp copy rather than the given path; the target side is a temporary
     * target path.
     */
    public TargetEnvironment.UploadRoot createUploadRoot(final Path path) {
        return new TargetEnvironment.UploadRoot(copyIfNeeded(path),
                new TargetEnvironment.TargetPath.Temporary());
    }

    /**
     * Uses the longest copied root containing the path, e.g. /Applications/App copied to
     * /tmp/x/inner turns /Applications/App/lib into /tmp/x/inner/lib; a path under no copied root
     * is returned unchanged.
     */
    public Path convertLocalPathToCopied(final Path workingDirPath) {
        Map.Entry<Path, Path> copiedEntry = findCopiedVolumeEntry(workingDirPath, Map.Entry::getKey);
        if (copiedEntry == null) {
            return workingDirPath;
        }
        return copiedEntry.getValue().resolve(copiedEntry.getKey().relativize(workingDirPath));
    }

    /**
     * Reads PATH from environment variables of <code>targetedCommandLineBuilder</code> and prepends Node.js interpreter's directory if not in PATH yet.
     */
    public void prependNodeDirToPATH(@NotNull final NodeJsInterpreter interpreter,
                                     @NotNull final TargetedCommandLineBuilder targetedCommandLineBuilder,
                                     final @NotNull EnvironmentVariablesData environmentVariablesData) {
        // The supplier reads PATH from the builder or parent environment, and the consumer writes
        // the new PATH back into the builder.
        prependNodeDirToPATH(
                () -> getPathEnvVarValue(targetedCommandLineBuilder, environmentVariablesData),
                (final String path) -> targetedCommandLineBuilder.addEnvironmentVariable(PATH, path),
                interpreter);
    }

    private void prependNodeDirToPATH(final @NotNull Supplier<String> pathSupplier,
                                      final @NotNull Consumer<String> resultPathConsumer,
                                      final @NotNull NodeJsInterpreter nodeJsInterpreter) {
        // Only local interpreters have a directory that can be put on PATH; any other kind leaves
        // PATH as is.
        if (!(nodeJsInterpreter instanceof NodeJsLocalInterpreter local)) {
            return;
        }
        String effectiveInterpreterPath = local.getInterpreterSystemIndependentPath();
        String path = pathSupplier.get();
        // With no PATH at all the duplicate check is skipped and the directory is always
        // prepended.
        if (path == null) {
            path = "";
        } else {
            // Stops when PATH already finds the same interpreter file.
            if (!shouldPrependNodeDirToPATH(effectiveInterpreterPath, path)) {
                return;
            }
        }
        final String nodeDir = PathUtil.getParentPath(effectiveInterpreterPath);
        final String pathSeparator = String.valueOf(Platform.current().pathSeparator);
        // One leading separator is trimmed to avoid an empty entry, e.g. /opt/node/bin/node with
        // PATH ":/usr/bin" on Unix gives "/opt/node/bin:/usr/bin".
        final String prependedPath = nodeDir + pathSeparator + StringUtil.trimStart(path, pathSeparator);
        resultPathConsumer.accept(prependedPath);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Node.js interpreter (" + effectiveInterpreterPath + ") is prepended to PATH");
        }
    }

    private void addEnvironmentVariablesIfAbsent(@NotNull final TargetedCommandLineBuilder targetedCommandLineBuilder) {

        // A null lookup means the key is unset; existing entries keep their values.
        for (var entry : NON_TTY_COLOR_ENVIRONMENT_VARIABLES.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (targetedCommandLineBuilder.getEnvironmentVariable(key) == null) {
                targetedCommandLineBuilder.addEnvironmentVariable(key, value);
            }
        }
    }

    /**
     * The function picks either the key or the value side of each entry to match against;
     * Path.startsWith compares whole name elements, so /a/bc does not match /a/b.
     */
    private Map.Entry<Path, Path> findCopiedVolumeEntry(final Path localPath,
                                                        final Function<Map.Entry<Path, Path>, Path> function) {
        Map.Entry<Path, Path> copiedEntry = null;
        for (final var entry : copiedUploadVolumes.entrySet()) {
            var entryPath = function.apply(entry);
            if (localPath.startsWith(entryPath)) {
                // The strict comparison keeps the earlier entry when two matches have the same
                // string length.
                if (copiedEntry == null || function.apply(copiedEntry).toString().length() < entryPath.toString().length()) {
                    copiedEntry = entry;
                }
            }
        }
        return copiedEntry;
    }

    private Path copyIfNeeded(final Path path) {
        if (!shouldCopyToTmp(path)) {
            return path;
        }
        try {
            final Path tempDirParentPath = NodePlatformUtils.tempDirectoryPath(path);
            // The copy goes into "inner" under the temp directory, while the parent directory
            // itself is the one recorded for cleanup.
            final Path tmpPath = tempDirParentPath.resolve("inner");
            NioFiles.createParentDirectories(tmpPath);
            NioFiles.copyRecursively(path, tmpPath);
            // Map and temp list are updated only after the copy succeeds.
            copiedUploadVolumes.put(path, tmpPath);
            tempFilesToDeleteOnTermination.add(tempDirParentPath);
            return tmpPath;
        } catch (IOException ioe) {
            // An I/O failure becomes a ProcessCanceledException, aborting setup rather than
            // uploading the original path.
            throw new ProcessCanceledException(ioe);
        }
    }


    /**
     * On macOS, paths under /Applications/ are copied to a temp directory for Docker targets
     * unless the registry says that /Applications is shared.
     */
    private boolean shouldCopyToTmp(Path path) {
        // Copying needs macOS, a path under /Applications/ and the registry key unset; the key
        // defaults to false.
        if (!SystemInfo.isMac || !path.toString().startsWith("/Applications/") || Registry.Companion.is("nodejs.docker.mac.Applications.is.shared", false)) {
            return false;
        }
        // With no configuration the target type is unknown, so nothing is copied.
        final TargetEnvironmentConfiguration configuration = request.getConfiguration();
        if (configuration != null) {
            TargetEnvironmentType<? extends TargetEnvironmentConfiguration> targetType = TargetEnvironmentConfigurationKt.getTargetType(configuration);
            final String id = targetType.getId();
            return Objects.equals(id, "docker") || Objects.equals(id, "docker-compose");
        }
        return false;
    }

    @Nullable
    private String getPathEnvVarValue(@NotNull final TargetedCommandLineBuilder targetedCommandLineBuilder,
                                      @NotNull final EnvironmentVariablesData environmentVariablesData) {

        // A PATH already on the builder wins over the parent environment, which is consulted only
        // when parent variables are passed.
        TargetValue<String> pathValue = targetedCommandLineBuilder.getEnvironmentVariable(PATH);
        if (pathValue != null) {
            try {
                return getConstantTargetValue(pathValue);
            } catch (Exception e) {
                // A resolution error is logged and null returned, so the caller prepends without
                // the duplicate check.
                LOG.error("Cannot resolve " + PATH + " environment variable", e);
                return null;
            }
        }
        if (environmentVariablesData.isPassParentEnvs()) {
            return EnvironmentUtil.getValue(PATH);
        }
        return null;
    }

    private @NotNull <T> T getConstantTargetValue(@NotNull TargetValue<T> targetValue) {
        // Only a promise that has already succeeded is accepted; pending or rejected ones throw
        // instead of blocking.
        Promise<T> promise = targetValue.getTargetValue();
        if (promise == null) {
            throw new IllegalStateException("Target value promise is null");
        }
        final Promise.State state = promise.getState();
        if (state == Promise.State.SUCCEEDED) {
            try {
                // A zero timeout never waits, which is sufficient because the state was SUCCEEDED.
                T resultValue = promise.blockingGet(0);
                if (resultValue == null) {
                    throw new IllegalStateException("Resolved value is null");
                }
                return resultValue;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("Unexpected promise state is " + state);
    }

    /**
     * Returns false when the interpreter found in the given PATH is the same file as the given interpreter.
     */
    private boolean shouldPrependNodeDirToPATH(@NotNull String interpreterSystemIndependentPath, @NotNull String path) {
        // An empty file name skips the lookup and leads to prepending.
        String binName = PathUtil.getFileName(interpreterSystemIndependentPath);
        File pathExec = binName.isEmpty() ? null : PathEnvironmentVariableUtil.findInPath(binName,
                path,
                null);
        if (pathExec == null) {
            return true;
        }
        // Equal plain paths are caught first; the canonical comparison below also treats symlinks
        // to the same file as equal.
        if (FileUtil.toSystemIndependentName(pathExec.getAbsolutePath()).equals(
                FileUtil.toSystemIndependentName(interpreterSystemIndependentPath))) {
            return false;
        }

        try {
            return !pathExec.getCanonicalFile().getAbsolutePath().equals(
                    new File(interpreterSystemIndependentPath).getCanonicalFile().getAbsolutePath());
        } catch (IOException e) {
            // If canonical paths cannot be computed, PATH is left unchanged.
            return false;
        }
    }

    public LocalTargetEnvironmentRequest getRequest() {
        return request;
    }

    public Map<Path, Path> getCopiedUploadVolumes() {
        // Returns the live map that copyIfNeeded fills.
        return copiedUploadVolumes;
    }

    public List<Path> getTempFilesToDeleteOnTermination() {
        // Returns the live list that is also handed to the process listener.
        return tempFilesToDeleteOnTermination;
    }

    public @NotNull List<NodeOptionValue> getNodeOptions() {
        // Returns the live list that addNodeOptions appends to.
        return nodeOptions;
    }

    public NodeTargetRunOptions getOptions() {
        return options;
    }

    public PathMapper getPathMapper() {
        return pathMapper;
    }
}
