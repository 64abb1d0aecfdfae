/*
 * Completes when the debug adapter started by a run is ready to be connected to. It is attached to
 * the adapter's process handler before the process starts, so no output is missed, and read back
 * from the handler by DAPProcess. With the TRACE strategy it completes when a line of the adapter's
 * output matches the server-ready pattern (the address and port printed after the match, as in
 * "listening at 127.0.0.1:4711", replace the expected ones); with TIMEOUT it completes once the
 * connect timeout has passed, or earlier if the pattern is seen. It fails if the adapter exits first.
 */
package com.obriro.nodejs.dap;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.util.Key;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DAPServerReadyTracker extends CompletableFuture<Void> {
    private static final Key<DAPServerReadyTracker> SERVER_READY_TRACKER_KEY =
            Key.create("com.obriro.nodejs.dap.serverReadyTracker");
    private static final Pattern ADDRESS_AND_PORT = Pattern.compile("^\\s*(\\[[^\\]]+\\]|[\\w.\\-]+):(\\d+)");

    @NotNull private final ServerWaitStrategy waitStrategy;
    @Nullable private final Pattern readyPattern;
    private final int connectTimeout;
    @Nullable private volatile String address;
    @Nullable private volatile Integer port;
    private final StringBuilder pendingLine = new StringBuilder();

    public DAPServerReadyTracker(@NotNull ProcessHandler processHandler,
                                 @NotNull ServerWaitStrategy waitStrategy,
                                 @Nullable String serverReadyPattern,
                                 int connectTimeout,
                                 @Nullable String address,
                                 @Nullable Integer port) {
        this.waitStrategy = waitStrategy;
        this.readyPattern = compile(serverReadyPattern);
        this.connectTimeout = Math.max(connectTimeout, 0);
        this.address = address;
        this.port = port;

        processHandler.putUserData(SERVER_READY_TRACKER_KEY, this);
        processHandler.addProcessListener(new ProcessListener() {
            @Override
            public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
                if (!isDone() && event.getText() != null) {
                    onText(event.getText());
                }
            }

            @Override
            public void processTerminated(@NotNull ProcessEvent event) {
                completeExceptionally(new IllegalStateException(
                        "The debug adapter exited with code " + event.getExitCode() + " before it was ready."));
            }
        });
    }

    /**
     * Returns the tracker attached to the handler, or one that is ready as soon as it is tracked.
     */
    @NotNull
    public static DAPServerReadyTracker getServerReadyTracker(@NotNull ProcessHandler processHandler) {
        final DAPServerReadyTracker tracker = processHandler.getUserData(SERVER_READY_TRACKER_KEY);
        return tracker != null ? tracker : new DAPServerReadyTracker(processHandler, ServerWaitStrategy.TIMEOUT, null, 0, null, null);
    }

    @Nullable
    public Integer getPort() {
        return port;
    }

    @Nullable
    public String getAddress() {
        return address;
    }

    /**
     * Starts the wait strategy. Output matched before this call has already completed the tracker.
     */
    public void track() {
        if (isDone()) return;
        if (waitStrategy == ServerWaitStrategy.TIMEOUT || readyPattern == null) {
            CompletableFuture.delayedExecutor(connectTimeout, TimeUnit.MILLISECONDS).execute(() -> complete(null));
        } else if (connectTimeout > 0) {
            orTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void onText(@NotNull String text) {
        pendingLine.append(text);
        int end;
        while ((end = pendingLine.indexOf("\n")) >= 0) {
            final String line = pendingLine.substring(0, end);
            pendingLine.delete(0, end + 1);
            if (readyPattern != null && matches(line)) return;
        }
    }

    private boolean matches(@NotNull String line) {
        final Matcher matcher = readyPattern.matcher(line);
        if (!matcher.find()) return false;
        final Matcher addressAndPort = ADDRESS_AND_PORT.matcher(line.substring(matcher.end()));
        if (addressAndPort.find()) {
            address = StringUtils.strip(addressAndPort.group(1), "[]");
            port = Integer.parseInt(addressAndPort.group(2));
        }
        complete(null);
        return true;
    }

    @Nullable
    private static Pattern compile(@Nullable String serverReadyPattern) {
        if (StringUtils.isBlank(serverReadyPattern)) return null;
        try {
            return Pattern.compile(serverReadyPattern);
        } catch (PatternSyntaxException e) {
            return Pattern.compile(Pattern.quote(serverReadyPattern));
        }
    }

    @Override
    public boolean completeExceptionally(Throwable ex) {
        // A timeout of the TRACE strategy reads better as such than as a bare TimeoutException.
        return super.completeExceptionally(ex instanceof TimeoutException
                ? new TimeoutException("The debug adapter did not report it was ready within " + connectTimeout + " ms.")
                : ex);
    }
}
