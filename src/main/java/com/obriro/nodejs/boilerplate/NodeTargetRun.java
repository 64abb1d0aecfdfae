/*
 * Builds and launches a Node.js process through the IntelliJ target environment API. Callers fill
 * the shared TargetedCommandLineBuilder and call path() for local files; each call registers an
 * upload root on the request and returns a deferred target path. startProcess then sets
 * environment variables, PATH and node options, prepares the environment, resolves the deferred
 * paths, runs the uploads and wraps the new process in an OSProcessHandler. path() must be called
 * before startProcess, because its deferred value is filled only when provideEnvironment completes
 * environmentPromise and runs the queued steps.
 */
package com.obriro.nodejs.boilerplate;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.console.ProcessWithCmdLine;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.NodeTargetRunSetup;
import com.obriro.nodejs.utils.CommandUtils;
import com.obriro.nodejs.utils.LaunchUtils;
import com.obriro.nodejs.utils.NodePlatformUtils;
import com.obriro.nodejs.utils.NodeProgressUtil;
import com.obriro.nodejs.utils.NodeUtil;
import com.obriro.nodejs.utils.UiUtils;
import com.intellij.execution.ExecutionBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.process.LocalPtyOptions;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.target.TargetProgressIndicator;
import com.intellij.execution.target.TargetProgressIndicatorAdapter;
import com.intellij.execution.target.TargetedCommandLine;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.execution.target.local.LocalTargetEnvironment;
import com.intellij.execution.target.local.LocalTargetEnvironmentRequest;
import com.intellij.execution.target.value.DeferredTargetValue;
import com.intellij.execution.target.value.TargetEnvironmentFunctions;
import com.intellij.execution.target.value.TargetValue;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

public final class NodeTargetRun {
    private static final Logger LOG = Logger.getInstance(NodeTargetRun.class);
    @NotNull
    private static final String NODE_OPTIONS = "NODE_OPTIONS";
    @NotNull
    private static final Key<NodeTargetRun> TARGET_RUN_KEY = Key.create(NodeTargetRun.class.getSimpleName());
    @NotNull
    private final NodeJsInterpreter interpreter;
    @NotNull
    private final Project project;
    @NotNull
    private final NodeTargetRunSetup nodeTargetRunSetup;
    @NotNull
    private final TargetedCommandLineBuilder commandLineBuilder;
    /**
     * Completed once, in provideEnvironment, with the prepared environment and its progress
     * indicator; every path() call chains an upload step onto it.
     */
    @NotNull
    private final AsyncPromise<Pair<TargetEnvironment, TargetProgressIndicator>> environmentPromise;
    /**
     * Gets one promise per path() call; provideEnvironment waits on each of them before
     * prepareCommandLine builds the command line.
     */
    @NotNull
    private final List<Promise<Void>> environmentPromises;
    /**
     * Filled by nodeTargetRunSetup.requestUploadIntoTarget when the chained path() steps run;
     * provideEnvironment reads it to decide what to upload.
     */
    @NotNull
    private final List<Upload> uploads;
    @NotNull
    private final ProgressIndicator progress;
    /**
     * Starts as EnvironmentVariablesData.DEFAULT and is read only in prepareCommandLine, so
     * setEnvData must be called before startProcess to take effect.
     */
    @NotNull
    private EnvironmentVariablesData envData;

    public NodeTargetRun(@NotNull NodeJsInterpreter nodeJsInterpreter,
                         @NotNull Project project,
                         @NotNull NodeTargetRunOptions nodeTargetRunOptions) {
        this(nodeJsInterpreter, project, new NodeTargetRunSetup(nodeTargetRunOptions));
    }

    public NodeTargetRun(@NotNull NodeJsInterpreter nodeJsInterpreter,
                         @NotNull Project project,
                         @NotNull NodeTargetRunSetup nodeTargetRunSetup) {
        this.interpreter = nodeJsInterpreter;
        this.project = project;
        this.nodeTargetRunSetup = nodeTargetRunSetup;
        // The builder works on the setup's request, so upload volumes added by
        // requestUploadIntoTarget and the built command line belong to the same request.
        this.commandLineBuilder = new TargetedCommandLineBuilder(this.nodeTargetRunSetup.getRequest());
        this.commandLineBuilder.setCharset(StandardCharsets.UTF_8);
        this.environmentPromise = new AsyncPromise<>();
        this.environmentPromises = new ArrayList<>();
        this.uploads = new CopyOnWriteArrayList<>();
        this.envData = EnvironmentVariablesData.DEFAULT;
        // Never null; it is passed directly to createProcess and, wrapped in an adapter, to
        // environment preparation and uploads.
        this.progress = NodeProgressUtil.notNullProgressIndicator();
    }

    /**
     * Options registered here are read back in prepareCommandLine through getNodeOptions with
     * true, false or null, depending on whether an executable path is set.
     */
    public void addNodeOptions(boolean envVarOnly, List<TargetValue<String>> nodeOptions) {
        this.nodeTargetRunSetup.addNodeOptions(envVarOnly, nodeOptions);
    }

    /**
     * May return null, which means no pty is used for the process.
     */
    public LocalPtyOptions ptyOptions() {
        return this.nodeTargetRunSetup.getOptions().ptyOptions();
    }

    /**
     * Uploads file or content of directory into target and returns its location on the target.
     *
     * @param localPath local file
     * @return location on target
     */
    public @NotNull TargetValue<String> path(@NotNull String localPath) {
        return this.requestUploadIntoTarget(localPath);
    }

    /**
     * @see #path(String)
     */
    public @NotNull TargetValue<String> path(@NotNull Path localPath) {
        return this.requestUploadIntoTarget(localPath.toString());
    }

    /**
     * Executes the command line specified by the given command line builder.
     *
     * @return process handler
     */
    public @NotNull ProcessHandler startProcess(@NotNull NodePackage nodePackage) throws ProcessCanceledException, ExecutionException {
        // Drops the command line and environment that startProcessEx also returns; call
        // startProcessEx when those are needed.
        ProcessWithCmdLine processWithCmdLine = this.startProcessEx(nodePackage);
        return processWithCmdLine.getProcessHandler();
    }

    /**
     * @see #startProcess(NodePackage)
     */
    public @NotNull ProcessWithCmdLine startProcessEx(@NotNull NodePackage nodePackage) throws ProcessCanceledException, ExecutionException {
        Pair<TargetedCommandLine, TargetEnvironment> cmdEnvPair = this.prepareCommandLine(nodePackage);
        TargetedCommandLine cmdLine = cmdEnvPair.first;
        TargetEnvironment targetEnvironment = cmdEnvPair.second;
        TargetEnvironmentRequest targetEnvironmentRequest = this.commandLineBuilder.getRequest();
        UiUtils.logCommandDetails(LOG, cmdLine, targetEnvironment, targetEnvironmentRequest::getConfiguration);
        // The environment must be prepared and the uploads finished before this point, which
        // prepareCommandLine ensures.
        Process process = this.createProcess(targetEnvironment, cmdLine);
        OSProcessHandler processHandler = LaunchUtils.createProcessHandler(process, cmdLine, targetEnvironment,
                this.nodeTargetRunSetup.getOptions(), this.commandLineBuilder.getFilesToDeleteOnTermination());
        // Lets later code find this run from the handler through TARGET_RUN_KEY.
        processHandler.putUserData(TARGET_RUN_KEY, this);
        this.nodeTargetRunSetup.deleteTempFilesOnTermination(processHandler);
        return new ProcessWithCmdLine(processHandler, cmdLine, targetEnvironment);
    }

    /**
     * A RuntimeException whose message equals the localized "should not proceed further" text is
     * turned into a ProcessCanceledException; any other runtime exception is rethrown unchanged.
     */
    private Process createProcess(TargetEnvironment targetEnvironment, TargetedCommandLine commandLine)
            throws ExecutionException {
        try {
            return targetEnvironment.createProcess(commandLine, progress);
        } catch (RuntimeException e) {
            if (Objects.equals(e.getMessage(),
                    ExecutionBundle.message("error.message.should.not.proceed.further"))) {
                throw new ProcessCanceledException(e);
            }
            throw e;
        }
    }

    /**
     * Order matters: environment variables are set first, then the pnpm node path and the PATH
     * entry for the node directory, then node options, so each step works on what the earlier ones
     * produced.
     */
    private Pair<TargetedCommandLine, TargetEnvironment> prepareCommandLine(@NotNull NodePackage nodePackage)
            throws ProcessCanceledException, ExecutionException {
        nodeTargetRunSetup.configureEnvironment(commandLineBuilder, envData);
        CommandUtils.configureNodePathForPnpm(this, nodePackage);
        nodeTargetRunSetup.prependNodeDirToPATH(this.interpreter, this.commandLineBuilder, this.envData);
        // With no executable path set, options that are not env-only become leading parameters at
        // index 0 and env-only ones go into NODE_OPTIONS; with an executable set, every option
        // goes into NODE_OPTIONS.
        if (CommandUtils.notDefinedExePath(this.commandLineBuilder)) {
            this.commandLineBuilder.addParametersAt(0, this.nodeTargetRunSetup.getNodeOptions(false));
            this.passNodeOptionsThroughEnvironmentVariable(this.nodeTargetRunSetup.getNodeOptions(true));
        } else {
            this.passNodeOptionsThroughEnvironmentVariable(this.nodeTargetRunSetup.getNodeOptions(null));
        }
        CommandUtils.configureCommandLine(this);
        TargetProgressIndicator targetProgressIndicator = new TargetProgressIndicatorAdapter(this.progress);

        // Any exception from preparation, uploads or waiting on queued steps is wrapped in an
        // ExecutionException that carries a localized message.
        try {
            TargetEnvironment targetEnvironment = this.nodeTargetRunSetup.getRequest().prepareEnvironment(targetProgressIndicator);
            this.provideEnvironment(targetEnvironment, targetProgressIndicator);
            // The build happens only after provideEnvironment, so every deferred path from path()
            // has been resolved by then.
            return new Pair<>(this.commandLineBuilder.build(), targetEnvironment);
        } catch (Exception e) {
            throw new ExecutionException(NodeJsBundle.message("node.execution.failed.to.prepare.target.environment.error",
                    e.getLocalizedMessage()), e);
        }
    }

    /**
     * A directory is uploaded as itself; for a file, its parent directory is uploaded and the
     * target path is the parent's location joined with the file name. Example: for "app/index.js",
     * where "app" maps to prefix "src", the result is "src/index.js" joined for the target
     * platform; if "app" gets a new root with prefix ".", the result is just "index.js".
     */
    private TargetValue<String> requestUploadIntoTarget(String localPathString) {
        Path path = Paths.get(FileUtil.toSystemDependentName(localPathString));
        boolean isDirectory = Files.isDirectory(path);
        Path directory;
        if (isDirectory) {
            directory = path;
        } else {
            directory = path.getParent();
            // A bare file name has no parent, so the current directory is used as the upload
            // directory.
            if (directory == null) {
                directory = Paths.get(".");
            }
        }

        LocalTargetEnvironmentRequest localTargetEnvironmentRequest = this.nodeTargetRunSetup.getRequest();
        kotlin.Pair<TargetEnvironment.UploadRoot, String> uploadRootPair = TargetEnvironmentFunctions.getUploadRootForLocalPath(
                localTargetEnvironmentRequest,
                this.nodeTargetRunSetup.convertLocalPathToCopied(directory));

        // A null pair means no registered upload volume covers the directory; a new root for it is
        // added to the request, and the prefix "." stands for that root itself.
        if (uploadRootPair == null) {
            TargetEnvironment.UploadRoot uploadRoot = this.nodeTargetRunSetup.createUploadRoot(directory);
            localTargetEnvironmentRequest.getUploadVolumes().add(uploadRoot);
            uploadRootPair = new kotlin.Pair<>(uploadRoot, ".");
        }

        TargetEnvironment.UploadRoot uploadRoot = uploadRootPair.getFirst();
        String uploadPathPrefix = uploadRootPair.getSecond();
        // Returned to the caller right away but unresolved; the step queued below fills it once
        // the environment exists.
        DeferredTargetValue<String> deferredTargetValue = new DeferredTargetValue<>(localPathString);
        String targetUploadPath;
        if (isDirectory) {
            targetUploadPath = uploadPathPrefix;
        } else {
            String fileName = path.getFileName().toString();
            if (Objects.equals(uploadPathPrefix, ".")) {
                targetUploadPath = fileName;
            } else {
                targetUploadPath = NodePlatformUtils.joinPath(
                        localTargetEnvironmentRequest.getTargetPlatform().getPlatform(),
                        uploadPathPrefix, fileName);
            }
        }

        // Runs only when provideEnvironment calls setResult on environmentPromise; until then the
        // upload is just recorded.
        this.environmentPromises.add(this.environmentPromise.then(result ->
                this.nodeTargetRunSetup.requestUploadIntoTarget(deferredTargetValue, uploadRoot,
                        targetUploadPath, this.uploads, result)));
        return deferredTargetValue;
    }

    private void provideEnvironment(TargetEnvironment targetEnvironment,
                                    TargetProgressIndicator targetProgressIndicator)
            throws java.util.concurrent.ExecutionException, TimeoutException, IOException {
        Application application = ApplicationManager.getApplication();
        // Logs an error if a non-local environment with pending uploads is prepared on the event
        // dispatch thread outside unit test mode.
        LOG.assertTrue(targetEnvironment instanceof LocalTargetEnvironment || this.uploads.isEmpty()
                        || !application.isDispatchThread() || application.isUnitTestMode(),
                "Preparation of environment shouldn't be performed on EDT.");
        // Completing the promise runs the queued path() steps, which add entries to uploads, so
        // the sort below must come after this call.
        this.environmentPromise.setResult(Pair.create(targetEnvironment, targetProgressIndicator));
        // Shortest relative path first, so the first entry kept for each volume is its shortest
        // path.
        List<Upload> sortedUploads = this.uploads.stream()
                .sorted(Comparator.comparing(Upload::getRelativePath, Comparator.comparingInt(String::length)))
                .toList();
        // LinkedHashMap keeps volumes in the order their shortest path appeared in the sorted
        // list.
        Map<TargetEnvironment.UploadableVolume, List<String>> sortedUploadPathsByVolumes = new LinkedHashMap<>();

        for (Upload upload : sortedUploads) {
            TargetEnvironment.UploadableVolume volume = upload.getVolume();
            List<String> pathsToUpload = sortedUploadPathsByVolumes.computeIfAbsent(volume, k -> new ArrayList<>());
            // A path inside one kept before it (or inside the volume root ".") goes up with that one.
            if (pathsToUpload.stream().noneMatch(kept -> kept.equals(".") || Paths.get(upload.getRelativePath()).startsWith(kept))) {
                pathsToUpload.add(upload.getRelativePath());
            }
        }

        for (Map.Entry<TargetEnvironment.UploadableVolume, List<String>> entry : sortedUploadPathsByVolumes.entrySet()) {
            List<String> uploadsPerRoot = entry.getValue();
            // Every kept path of each volume is uploaded. Example: with ".", "lib" and "src" on one
            // volume, only "." is passed to upload; with "lib" and "src", both are.
            for (String path : uploadsPerRoot) {
                entry.getKey().upload(path, targetProgressIndicator);
            }
        }

        // blockingGet(0) on each promise raises a failed queued step here, and prepareCommandLine
        // then wraps it.
        for (Promise<Void> promise : this.environmentPromises) {
            promise.blockingGet(0);
        }
    }

    /**
     * An empty list leaves NODE_OPTIONS unchanged. Otherwise the new options come first and the
     * existing value (empty if unset) last, joined by NodeUtil.joinNodeOptions; for example
     * ["--inspect"] with an existing "--max-old-space-size=4096" joins them in that order.
     */
    private void passNodeOptionsThroughEnvironmentVariable(List<? extends TargetValue<String>> nodeOptions) {
        if (!nodeOptions.isEmpty()) {
            TargetValue<String> value = this.commandLineBuilder.getEnvironmentVariable(NODE_OPTIONS);
            if (value == null) {
                value = TargetValue.empty();
            }

            List<TargetValue<String>> optionsPlusExisting = new ArrayList<>(nodeOptions);
            optionsPlusExisting.add(value);
            this.commandLineBuilder.addEnvironmentVariable(NODE_OPTIONS,
                    TargetValue.composite(optionsPlusExisting, NodeUtil::joinNodeOptions));
        }
    }

    public @NotNull NodeJsInterpreter getInterpreter() {
        return this.interpreter;
    }

    public @NotNull Project getProject() {
        return this.project;
    }

    public @NotNull TargetedCommandLineBuilder getCommandLineBuilder() {
        return this.commandLineBuilder;
    }

    public void setEnvData(@NotNull EnvironmentVariablesData envData) {
        // Checks for null at runtime even though the parameter is marked non-null.
        if (envData == null) {
            throw new NullPointerException("envData is marked non-null but is null");
        }
        this.envData = envData;
    }
}
