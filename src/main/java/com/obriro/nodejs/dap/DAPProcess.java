/*
 * Runs a debug-adapter session on top of a process that is already started. A background task
 * waits for the server-ready tracker, builds a client through the delegate from the command-line
 * state's parameters, connects with a time limit, and then hands the client to an optional
 * consumer. The volatile status moves from NONE to STARTING to STARTED, and on stop through
 * STOPPING to STOPPED. Stop work runs on a pooled thread: it cancels the pending futures,
 * terminates the client, finishes the test-output sink, and then runs either a subclass stop
 * supplier or the default process-handler cleanup. Console output is posted to the event dispatch
 * thread.
 */
package com.obriro.nodejs.dap;

import com.obriro.nodejs.dap.client.DAPClient;
import com.obriro.nodejs.dap.client.DAPClientDelegate;
import com.obriro.nodejs.dap.configurations.DAPCommandLineState;
import com.obriro.nodejs.dap.descriptors.DAPDescriptor;
import com.obriro.nodejs.internal.CancellationSupport;
import com.obriro.nodejs.internal.CompletableFutures;
import com.obriro.nodejs.settings.ServerTrace;
import com.obriro.nodejs.test.tsx.SmTestOutputProcessHandler;
import com.obriro.nodejs.utils.UiUtils;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.ui.AppUIUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DAPProcess implements Disposable {
    @NotNull
    private final Project project;

    @NotNull
    private final DAPCommandLineState dapState;

    @NotNull
    private final ExecutionResult executionResult;

    @NotNull
    private final DAPDescriptor serverDescriptor;

    /**
     * Taken from the process handler; it gives the address and port for the task title and the
     * transport streams, and its normal completion is what lets process() go on to connect.
     */
    @NotNull
    private final DAPServerReadyTracker serverReadyFuture;

    @NotNull
    private final DAPClientDelegate dapClientDelegate;

    /**
     * Stays null until process() creates the client, so dispose() may cancel a null future if the
     * session stops before the connection starts.
     */
    @Nullable
    private CompletableFuture<Void> connectToServerFuture;

    /**
     * Volatile because it is written by the background task and the pooled stop thread, and read
     * by stop() from any caller.
     */
    private volatile Status status;

    private DAPClient<? extends DAPProcess>  parentClient;

    /**
     * Wall-clock milliseconds taken at construction.
     */
    private final long sessionId;

    /**
     * Queues the start in non-debug mode and returns before the server is ready, so in LAUNCH mode
     * the client gets noDebug set to true.
     */
    public static DAPProcess execute(
            @NotNull DAPCommandLineState dapState,
            @NotNull ExecutionResult executionResult,
            @NotNull DAPClientDelegate dapClientDelegate
    ) {
        DAPProcess dapProcess = new DAPProcess(dapState, executionResult, dapClientDelegate);

        dapProcess.runBackground(false);

        return dapProcess;
    }

    protected DAPProcess(
            @NotNull DAPCommandLineState dapState,
            @NotNull ExecutionResult executionResult,
            @NotNull DAPClientDelegate dapClientDelegate
    ) {
        this.sessionId = System.currentTimeMillis();
        this.dapState = dapState;
        this.project = dapState.getEnvironment().getProject();
        this.executionResult = executionResult;
        this.serverDescriptor = dapState.getServerDescriptor();
        this.status = Status.NONE;
        this.serverReadyFuture = DAPServerReadyTracker.getServerReadyTracker(executionResult.getProcessHandler());
        this.dapClientDelegate = dapClientDelegate;
    }

    public void runBackground(boolean isDebugMode) {
        runBackground(isDebugMode, null);
    }

    public void runBackground(boolean isDebugMode, Consumer<DAPClient<? extends DAPProcess>> processConsumer) {
        Integer port = this.serverReadyFuture.getPort();
        String address = this.serverReadyFuture.getAddress();

        final String taskTitle = UiUtils.getStartingServerTaskTitle(dapState.getFile(), dapState.getServerName(), address, port, dapState.getServerMode());

        getProcessTask(taskTitle, isDebugMode, processConsumer).queue();
    }

    private Task.Backgroundable getProcessTask(String taskTitle, boolean isDebugMode, Consumer<DAPClient<? extends DAPProcess>> processConsumer) {
        // The true argument makes the task cancellable from the progress UI.
        return new Task.Backgroundable(project, taskTitle, true) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                status = Status.STARTING;

                DAPProcess.this.print(taskTitle, ConsoleViewContentType.SYSTEM_OUTPUT);

                try {
                    process(indicator, isDebugMode, processConsumer);
                } catch (ProcessCanceledException e) {
                    stop();
                    throw e;
                } catch (CancellationException e) {
                    stop();
                } catch (Throwable e) {
                    // unwrap ExecutionException to report the underlying cause
                    if (e instanceof ExecutionException && e.getCause() != null) {
                        e = e.getCause();
                    }

                    // A null or blank message is dropped by print(), but stop() still runs.
                    DAPProcess.this.print(e.getMessage(), ConsoleViewContentType.LOG_ERROR_OUTPUT);

                    stop();
                }
            }
        };
    }

    private void process(@NotNull ProgressIndicator indicator, boolean isDebugMode, Consumer<DAPClient<? extends DAPProcess>> processConsumer) throws ExecutionException, TimeoutException {
        serverReadyFuture.track();

        // Blocks this background thread until the tracker completes in any way; isDoneNormally
        // then separates success from failure or cancellation.
        CompletableFutures.waitUntilDone(serverReadyFuture);

        if (CompletableFutures.isDoneNormally(serverReadyFuture)) {
            final ServerMode serverMode = dapState.getServerMode();
            final ServerTrace serverTrace = dapState.getServerTrace();

            // A new map is built so the noDebug entry goes into this copy and not into the map
            // held by the state.
            HashMap<String, Object> parameters = new HashMap<>(dapState.getDAPParameters());

            if (serverMode == ServerMode.LAUNCH) {
                // For example, runBackground(false) gives noDebug=true, and runBackground(true)
                // gives noDebug=false.
                parameters.put("noDebug", !isDebugMode);
            }

            parentClient = dapClientDelegate.createClient(this, parameters, serverMode, serverTrace);

            connectToServerFuture = parentClient.connectToServer(indicator);
            // If the connection is not done within the 10000 limit, the TimeoutException reaches
            // the task's Throwable branch, which prints it and stops.
            CompletableFutures.waitUntilDone(connectToServerFuture, null, 10000);

            // STARTED is set only after the connection wait returns, and the consumer sees the
            // client only after that.
            status = Status.STARTED;

            if (processConsumer != null) {
                processConsumer.accept(parentClient);
            }
        } else {
            throw new CancellationException("Server is not ready.");
        }
    }

    /**
     * Runs on a pooled thread scheduled by stop(); the finally block makes sure the sink is
     * finished and the process is released even when dispose() throws.
     */
    private void stopAction() {
        try {
            status = Status.STOPPING;

            dispose(); // cancel the pending futures and terminate the dap client...

            print("Disconnected successfully from the server.", ConsoleViewContentType.SYSTEM_OUTPUT);
        } catch (Exception e) {
            print("Disconnected exceptionally from the server: " + e.getMessage(), ConsoleViewContentType.ERROR_OUTPUT);
        } finally {
            final SmTestOutputProcessHandler sink = SmTestOutputProcessHandler.from(executionResult.getProcessHandler());

            if (sink != null) {
                // Closes the test-output stream with exit code 0 whether the disconnect succeeded
                // or failed.
                sink.finish(0);
            }

            // A subclass that returns a supplier takes over process shutdown, and disposeProcess()
            // is then skipped.
            final Supplier<Void> stopSupplier = getStopSupplier();

            if (stopSupplier != null) {
                stopSupplier.get();
            } else {
                disposeProcess();
            }

            status = Status.STOPPED;
        }
    }

    private void disposeProcess() {
        // detach or destroy the process handler unless it is already terminating
        final ProcessHandler processHandler = executionResult.getProcessHandler();

        // A handler that is already terminated or terminating is left alone, so it is not
        // destroyed or detached a second time.
        if (processHandler != null && !processHandler.isProcessTerminated() && !processHandler.isProcessTerminating()) {
            if (processHandler.detachIsDefault()) {
                processHandler.detachProcess();
            } else {
                processHandler.destroyProcess();
            }
        }
    }

    protected ExecutionConsole getConsole() {
        return executionResult.getExecutionConsole();
    }

    protected Supplier<Void> getStopSupplier() {
        return null;
    }

    /**
     * The synchronized check plus setting STOPPING before scheduling means repeated or concurrent
     * calls queue stopAction at most once per session.
     */
    public synchronized void stop() {
        if (getStatus() != Status.STOPPED && getStatus() != Status.STOPPING) {
            status = Status.STOPPING;
            ApplicationManager.getApplication().executeOnPooledThread(this::stopAction);
        }
    }

    public void print(@Nullable String s, @NotNull ConsoleViewContentType type) {
        // Null or whitespace-only text prints nothing.
        if (s == null || StringUtils.isBlank(s)) {
            return;
        }

        // A missing trailing newline is added so each message starts on its own console line.
        if (s.charAt(s.length() - 1) != '\n') {
            s = s + "\n";
        }

        // An effectively final copy is needed because the lambda captures it.
        String text = s;

        AppUIUtil.invokeOnEdt(() -> {
            final ExecutionConsole console = getConsole();

            // Only a ConsoleView can print; any other console type silently drops the text.
            if (console instanceof ConsoleView) {
                ((ConsoleView) console).print(text, type);
            }
        });
    }

    @NotNull
    public Supplier<TransportStreams> getStreamsSupplier() {
        // Streams are opened on each get() call, using the tracker's address and port; an
        // IOException is rethrown unchecked and wrapped in a RuntimeException.
        return () -> {
            try {
                return TransportStreams.getTransportStreams(executionResult, serverReadyFuture.getAddress(), serverReadyFuture.getPort());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        };
    }

    @NotNull
    public ExecutionEnvironment getExecutionEnvironment() {
        return dapState.getEnvironment();
    }

    @Override
    public void dispose() {
        CancellationSupport.cancel(serverReadyFuture);
        CancellationSupport.cancel(connectToServerFuture);

        if (parentClient != null) {
            parentClient.terminate();
        }
    }

    @NotNull
    public Project getProject() {
        return project;
    }

    @NotNull
    public DAPCommandLineState getDapState() {
        return dapState;
    }

    @NotNull
    public ExecutionResult getExecutionResult() {
        return executionResult;
    }

    @NotNull
    public DAPDescriptor getServerDescriptor() {
        return serverDescriptor;
    }

    @NotNull
    public DAPServerReadyTracker getServerReadyFuture() {
        return serverReadyFuture;
    }

    @NotNull
    public DAPClientDelegate getDapClientDelegate() {
        return dapClientDelegate;
    }

    @Nullable
    public CompletableFuture<Void> getConnectToServerFuture() {
        return connectToServerFuture;
    }

    public Status getStatus() {
        return status;
    }

    public DAPClient<? extends DAPProcess> getParentClient() { return parentClient; }

    public long getSessionId() {
        return sessionId;
    }

    /**
     * Declared in lifecycle order; stop() treats STOPPING and STOPPED as already stopping.
     */
    public enum Status{NONE, STARTING, STARTED, STOPPING, STOPPED}
}
