/*
 * Launches JavaScript and TypeScript run configurations through the IDE's asynchronous runner, for
 * five configuration types. When the debug executor is chosen, each supported configuration type
 * may supply its own DAPDebugExecutor, which takes over the launch. Otherwise the command-line
 * state either runs directly or is wrapped in a DAPProcess with a client delegate. Launch work is
 * posted with invokeLater and run inside a read action, and its outcome returns through a promise
 * that, on success, ends in the run content shown.
 */
package com.obriro.nodejs.dap;

import com.obriro.nodejs.dap.client.DAPClientDelegateImpl;
import com.obriro.nodejs.dap.configurations.DAPCommandLineState;
import com.obriro.nodejs.dap.configurations.DAPDebugExecutor;
import com.obriro.nodejs.dap.configurations.DAPRunConfigurationBase;
import com.obriro.nodejs.npm.configuration.NpmRunConfiguration;
import com.obriro.nodejs.run.BrowserDebugRunConfiguration;
import com.obriro.nodejs.test.jest.JestTestRunConfiguration;
import com.obriro.nodejs.test.tsx.NodeJsTestRunConfiguration;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.runners.AsyncProgramRunner;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ExecutionUiService;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowId;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class DAPProgramRunner extends AsyncProgramRunner<RunnerSettings> {
    /**
     * Returned by getRunnerId; the platform identifies this runner by this string.
     */
    private static final String RUNNER_ID = "com.obriro.nodejs.dap.jsts.runner";

    @NotNull
    @Override
    public String getRunnerId() {
        return RUNNER_ID;
    }

    @Override
    public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
        // A profile qualifies only if it is one of these five types and its own canRun accepts the
        // executor id; any other profile type is refused.
        return (profile instanceof DAPRunConfigurationBase<?> dap && dap.canRun(executorId))
                || (profile instanceof BrowserDebugRunConfiguration debug && debug.canRun(executorId))
                || (profile instanceof NpmRunConfiguration npm && npm.canRun(executorId))
                || (profile instanceof NodeJsTestRunConfiguration test && test.canRun(executorId))
                || (profile instanceof JestTestRunConfiguration jest && jest.canRun(executorId));
    }

    @Override
    protected @NotNull Promise<@Nullable RunContentDescriptor> execute(@NotNull ExecutionEnvironment env, @NotNull RunProfileState state) {
        // Unsaved editor changes are written to disk before launch, so the started process reads
        // current file contents.
        FileDocumentManager.getInstance().saveAllDocuments();

        RunProfile runProfile = env.getRunProfile();
        Executor executor = env.getExecutor();

        try {
            // Only a DAPCommandLineState is handled; any other state skips this block and ends in
            // the rejected promise at the bottom.
            if (state instanceof DAPCommandLineState dapState) {
                String fileToExecute = dapState.getFile();
                VirtualFile file = null;
                // With no file path, or a path that LocalFileSystem cannot find, file stays null
                // and is still passed to getDebugExecutor.
                if (fileToExecute != null) {
                    file = LocalFileSystem.getInstance().findFileByPath(fileToExecute);
                }

                // The debug checks run in this order, and the first one whose configuration
                // returns a non-null executor takes over; a null executor falls through to the
                // later checks and then to the default paths.
                if (executor.getId().equals(ToolWindowId.DEBUG) && runProfile instanceof DAPRunConfigurationBase<?> configurationBase) {
                    DAPDebugExecutor debugExecutor = configurationBase.getDebugExecutor(file, env.getProject());
                    if (debugExecutor != null) {
                        return debugExecutor.doExecute(env, dapState, this);
                    }
                }

                if (executor.getId().equals(ToolWindowId.DEBUG) && runProfile instanceof BrowserDebugRunConfiguration browserDebugRunConfiguration) {
                    DAPDebugExecutor debugExecutor = browserDebugRunConfiguration.getDebugExecutor(file, env.getProject());
                    if (debugExecutor != null) {
                        return debugExecutor.doExecute(env, dapState, this);
                    }
                }

                if (executor.getId().equals(ToolWindowId.DEBUG) && runProfile instanceof NpmRunConfiguration npmRunConfiguration) {
                    DAPDebugExecutor debugExecutor = npmRunConfiguration.getDebugExecutor(file, env.getProject());
                    if (debugExecutor != null) {
                        return debugExecutor.doExecute(env, dapState, this);
                    }
                }

                if (executor.getId().equals(ToolWindowId.DEBUG) && runProfile instanceof NodeJsTestRunConfiguration nodeJsTestRunConfiguration) {
                    DAPDebugExecutor debugExecutor = nodeJsTestRunConfiguration.getDebugExecutor(file, env.getProject());
                    if (debugExecutor != null) {
                        return debugExecutor.doExecute(env, dapState, this);
                    }
                }

                if (executor.getId().equals(ToolWindowId.DEBUG) && runProfile instanceof JestTestRunConfiguration jestTestRunConfiguration) {
                    DAPDebugExecutor debugExecutor = jestTestRunConfiguration.getDebugExecutor(file, env.getProject());
                    if (debugExecutor != null) {
                        return debugExecutor.doExecute(env, dapState, this);
                    }
                }

                // Run mode shows the plain execution result and does not create a DAPProcess.
                if (dapState.isRunMode()) {
                    return doExecuteDirect(env, dapState);
                }

                // Reached when debugging without a custom executor, or in any other non-run mode.
                return doExecute(env, dapState);
            }
        } catch (Exception e) {
            // Only exceptions thrown before the deferred work starts land here; failures inside
            // the deferred task reject the returned promise through setError.
            return Promises.rejectedPromise(e);
        }

        // Rejected without a cause when the state is not a DAPCommandLineState.
        return Promises.rejectedPromise();
    }

    private @NotNull Promise<@Nullable RunContentDescriptor> doExecuteDirect(@NotNull ExecutionEnvironment env, @NotNull DAPCommandLineState dapState) {
        final AsyncPromise<ExecutionResult> promise = new AsyncPromise<>();
        // The launch is deferred with invokeLater and runs under a read lock, so execute returns
        // its promise before the process starts.
        ApplicationManager.getApplication().invokeLater(() -> ReadAction.run(() -> {
            try {
                ExecutionResult result = dapState.execute(env.getExecutor(), this);
                promise.setResult(result);
            } catch (Throwable e) {
                promise.setError(e);
            }

        }));
        // The then step runs only on success, turning the result into a run content descriptor; an
        // error skips it and passes through.
        return promise.then((executionResult) -> ExecutionUiService.getInstance().showRunContent(executionResult, env));
    }

    /**
     * Protected, so a subclass may replace the debug launch path.
     */
    protected Promise<@Nullable RunContentDescriptor> doExecute(@NotNull ExecutionEnvironment env, @NotNull DAPCommandLineState dapState) {
        final AsyncPromise<DAPProcess> promise = new AsyncPromise<>();
        ApplicationManager.getApplication().invokeLater(() -> ReadAction.run(() -> runTask(env, dapState, promise)));
        // The descriptor uses the result and environment stored on the DAPProcess rather than the
        // local env.
        return promise.then((dapProcess) -> ExecutionUiService.getInstance().showRunContent(dapProcess.getExecutionResult(), dapProcess.getExecutionEnvironment()));
    }

    private void runTask(ExecutionEnvironment env, DAPCommandLineState dapState, AsyncPromise<DAPProcess> promise) {
        try {
            // The process is started first; its ExecutionResult is then handed to DAPProcess.
            ExecutionResult result = dapState.execute(env.getExecutor(), this);

            // A new DAPClientDelegateImpl is created for each launch, so no delegate is shared
            // between processes.
            DAPProcess dapProcess = DAPProcess.execute(dapState, result, new DAPClientDelegateImpl());
            promise.setResult(dapProcess);
        } catch (Throwable e) {
            promise.setError(e);
        }
    }
}
