/*
 * A Debug Adapter Protocol client for one run. connectToServer opens the transport of the process
 * (a socket to the adapter's port, or the adapter's stdio), sends initialize, then launch (or attach
 * in ATTACH mode) with the run's parameters, and configurationDone once the adapter reports it is
 * initialized (or has answered the launch). Output events go to the run's console, or, for test runs,
 * to the test-tree sink; a terminated or exited event ends the run. Child sessions that the adapter
 * asks for with startDebugging get a client of their own on the same transport kind.
 */
package com.obriro.nodejs.dap.client;

import com.obriro.nodejs.dap.DAPProcess;
import com.obriro.nodejs.dap.ServerMode;
import com.obriro.nodejs.dap.TransportStreams;
import com.obriro.nodejs.settings.ServerTrace;
import com.obriro.nodejs.test.tsx.SmTestOutputProcessHandler;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.progress.ProgressIndicator;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.lsp4j.debug.ConfigurationDoneArguments;
import org.eclipse.lsp4j.debug.DisconnectArguments;
import org.eclipse.lsp4j.debug.ExitedEventArguments;
import org.eclipse.lsp4j.debug.InitializeRequestArguments;
import org.eclipse.lsp4j.debug.InitializeRequestArgumentsPathFormat;
import org.eclipse.lsp4j.debug.OutputEventArguments;
import org.eclipse.lsp4j.debug.StartDebuggingRequestArguments;
import org.eclipse.lsp4j.debug.StartDebuggingRequestArgumentsType;
import org.eclipse.lsp4j.debug.TerminatedEventArguments;
import org.eclipse.lsp4j.debug.launch.DSPLauncher;
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient;
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DAPClient<T extends DAPProcess> implements IDebugProtocolClient {
    @NotNull private final T process;
    @NotNull private final Map<String, Object> dapParameters;
    @NotNull private final ServerMode serverMode;
    @NotNull private final ServerTrace serverTrace;
    /**
     * Null for the client of the run itself; set for the clients of child sessions.
     */
    @Nullable private final DAPClient<T> parent;

    private final CompletableFuture<Void> initialized = new CompletableFuture<>();
    private final List<DAPClient<T>> children = new CopyOnWriteArrayList<>();
    private final AtomicBoolean ended = new AtomicBoolean();
    private final AtomicBoolean closed = new AtomicBoolean();

    private TransportStreams streams;
    private IDebugProtocolServer server;
    private Future<Void> listening;

    public DAPClient(@NotNull T process,
                     @NotNull Map<String, Object> dapParameters,
                     @NotNull ServerMode serverMode,
                     @NotNull ServerTrace serverTrace) {
        this(process, dapParameters, serverMode, serverTrace, null);
    }

    private DAPClient(@NotNull T process,
                      @NotNull Map<String, Object> dapParameters,
                      @NotNull ServerMode serverMode,
                      @NotNull ServerTrace serverTrace,
                      @Nullable DAPClient<T> parent) {
        this.process = process;
        this.dapParameters = dapParameters;
        this.serverMode = serverMode;
        this.serverTrace = serverTrace;
        this.parent = parent;
    }

    /**
     * Connects and starts the session; the future completes when the launch (or attach) request and
     * configurationDone have been answered.
     */
    @NotNull
    public CompletableFuture<Void> connectToServer(@Nullable ProgressIndicator indicator) {
        try {
            streams = process.getStreamsSupplier().get();
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e.getCause() != null ? e.getCause() : e);
        }

        final Launcher<IDebugProtocolServer> launcher = DSPLauncher.createClientLauncher(this, streams.getIn(), streams.getOut());
        server = launcher.getRemoteProxy();
        listening = launcher.startListening();

        final InitializeRequestArguments arguments = new InitializeRequestArguments();
        arguments.setClientID("intellij");
        arguments.setClientName("IntelliJ Node.js");
        arguments.setAdapterID(String.valueOf(dapParameters.getOrDefault("type", "pwa-node")));
        arguments.setLocale("en");
        arguments.setLinesStartAt1(true);
        arguments.setColumnsStartAt1(true);
        arguments.setPathFormat(InitializeRequestArgumentsPathFormat.PATH);
        arguments.setSupportsStartDebuggingRequest(true);

        return server.initialize(arguments).thenCompose(capabilities -> {
            final CompletableFuture<Void> started = serverMode == ServerMode.ATTACH
                    ? server.attach(dapParameters)
                    : server.launch(dapParameters);
            // Adapters answer launch either before or after configurationDone: send it on whichever
            // of the initialized event and the launch response comes first. An adapter that does not
            // support it answers with an error, which is ignored.
            final CompletableFuture<Void> configured = CompletableFuture
                    .anyOf(initialized, started.handle((result, error) -> null))
                    .thenCompose(ignored -> server.configurationDone(new ConfigurationDoneArguments()))
                    .handle((result, error) -> null);
            return started.thenCombine(configured, (a, b) -> null);
        });
    }

    /**
     * Sends disconnect (ending the debuggee) to the adapter and closes the transport, children first.
     */
    public void terminate() {
        if (!closed.compareAndSet(false, true)) return;
        children.forEach(DAPClient::terminate);
        if (server != null) {
            final DisconnectArguments arguments = new DisconnectArguments();
            arguments.setTerminateDebuggee(true);
            try {
                server.disconnect(arguments).get(2, TimeUnit.SECONDS);
            } catch (Exception ignore) {
                // the adapter may already be gone
            }
        }
        if (listening != null) {
            listening.cancel(true);
        }
        if (streams != null) {
            streams.close();
        }
    }

    @Override
    public void initialized() {
        initialized.complete(null);
    }

    @Override
    public void output(OutputEventArguments args) {
        final String category = args.getCategory() != null ? args.getCategory() : "console";
        final String text = args.getOutput();
        if (text == null || "telemetry".equals(category)) return;

        final boolean isStdout = "stdout".equals(category);
        final boolean isStderr = "stderr".equals(category);
        final SmTestOutputProcessHandler sink = SmTestOutputProcessHandler.from(process.getExecutionResult().getProcessHandler());
        if (sink != null && (isStdout || isStderr)) {
            // The test tree reads the program's own output (service messages included).
            sink.print(text, isStderr);
        } else {
            process.print(text, isStdout ? ConsoleViewContentType.NORMAL_OUTPUT
                    : isStderr ? ConsoleViewContentType.ERROR_OUTPUT : ConsoleViewContentType.SYSTEM_OUTPUT);
        }
    }

    @Override
    public void exited(ExitedEventArguments args) {
        process.print("Process finished with exit code " + args.getExitCode(), ConsoleViewContentType.SYSTEM_OUTPUT);
        end();
    }

    @Override
    public void terminated(TerminatedEventArguments args) {
        end();
    }

    private void end() {
        // Only the session of the run ends it; child sessions end with their parent.
        if (parent == null && ended.compareAndSet(false, true)) {
            process.stop();
        }
    }

    @Override
    public CompletableFuture<Void> startDebugging(StartDebuggingRequestArguments args) {
        final ServerMode mode = args.getRequest() == StartDebuggingRequestArgumentsType.ATTACH ? ServerMode.ATTACH : ServerMode.LAUNCH;
        final DAPClient<T> child = new DAPClient<>(process, new LinkedHashMap<>(args.getConfiguration()), mode, serverTrace, this);
        children.add(child);
        child.connectToServer(null).exceptionally(error -> {
            process.print(error.getMessage(), ConsoleViewContentType.ERROR_OUTPUT);
            return null;
        });
        return CompletableFuture.completedFuture(null);
    }
}
