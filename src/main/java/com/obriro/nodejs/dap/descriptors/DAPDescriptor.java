/*
 * Describes how one run talks to its debug adapter: the command that starts the adapter, when and
 * where to connect to it, and the arguments of the launch or attach request. Subclasses say where
 * each value comes from; this class turns them into the adapter's command line (the plug-in path
 * and interpreter filled in by CommandUtils, "${port}" replaced by a free loopback port) and into
 * the request arguments (${workspaceFolder}, ${file} and ${port} replaced). The port is chosen once,
 * so the command line and the request arguments agree.
 */
package com.obriro.nodejs.dap.descriptors;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obriro.nodejs.dap.DAPUtils;
import com.obriro.nodejs.dap.ServerMode;
import com.obriro.nodejs.dap.ServerWaitStrategy;
import com.obriro.nodejs.settings.ServerTrace;
import com.obriro.nodejs.utils.CommandUtils;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunConfigurationOptions;
import com.intellij.execution.runners.ExecutionEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DAPDescriptor {
    private static final String PORT = "${port}";
    private static final String SHORT_PORT = "$port";

    @NotNull protected final RunConfigurationOptions options;
    @NotNull protected final ExecutionEnvironment environment;

    private boolean portResolved;
    @Nullable private Integer port;
    @Nullable private Map<String, Object> rawParameters;
    @Nullable private Map<String, Object> dapParameters;

    protected DAPDescriptor(@NotNull RunConfigurationOptions options, @NotNull ExecutionEnvironment environment) {
        this.options = options;
        this.environment = environment;
    }

    @Nullable
    public abstract String getServerName();

    /**
     * The adapter command in its template form, for example {@code node >>/js-debug/src/dapDebugServer.js ${port}}.
     */
    @Nullable
    protected abstract String getServerCommand();

    @NotNull
    public abstract ServerMode getServerMode();

    @NotNull
    public abstract ServerTrace getServerTrace();

    @NotNull
    public abstract ServerWaitStrategy getServerWaitStrategy();

    public abstract int getConnectTimeout();

    @Nullable
    public abstract String getServerReadyPattern();

    @Nullable
    protected abstract String getAttachAddress();

    @Nullable
    protected abstract String getAttachPort();

    /**
     * The file the run is about, if any.
     */
    @Nullable
    public abstract String getFile();

    @Nullable
    public abstract String getWorkingDirectory();

    /**
     * Path of the chosen Node.js interpreter, or null to find node on the PATH.
     */
    @Nullable
    protected abstract String getInterpreterPath();

    @NotNull
    protected abstract Map<String, String> getEnvironmentVariables();

    /**
     * The launch or attach arguments as JSON, placeholders not yet resolved.
     */
    @Nullable
    protected abstract String getParametersJson();

    /**
     * Address to connect to, or null for the loopback address.
     */
    @Nullable
    public String getServerAddress() {
        return getServerMode() == ServerMode.ATTACH ? StringUtils.trimToNull(getAttachAddress()) : null;
    }

    /**
     * Port to connect to, or null when the adapter is spoken to over its standard streams.
     */
    @Nullable
    public synchronized Integer getServerPort() throws ExecutionException {
        if (!portResolved) {
            port = resolvePort();
            portResolved = true;
        }
        return port;
    }

    @Nullable
    private Integer resolvePort() throws ExecutionException {
        final String attachPort = StringUtils.trimToEmpty(getAttachPort());
        if (getServerMode() == ServerMode.ATTACH && StringUtils.isNumeric(attachPort)) {
            return Integer.parseInt(attachPort);
        }
        final String command = StringUtils.defaultString(getServerCommand());
        final boolean wantsPort = command.contains(PORT) || command.contains(SHORT_PORT)
                || (getServerMode() == ServerMode.ATTACH && !attachPort.isEmpty());
        if (!wantsPort) {
            return null;
        }
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new ExecutionException("Cannot find a free port for the debug adapter: " + e.getMessage());
        }
    }

    /**
     * The command line that starts the adapter, in the working directory, with the user's variables
     * added to the system environment (the adapter hands its environment on to the program).
     */
    @NotNull
    public GeneralCommandLine createCommandLine() throws ExecutionException {
        final String command = getServerCommand();
        if (StringUtils.isBlank(command)) {
            throw new ExecutionException("No command is configured to start the debug adapter.");
        }
        String commandLine = CommandUtils.getCommandLine(command.trim(), getInterpreterPath());
        final Integer serverPort = getServerPort();
        if (serverPort != null) {
            commandLine = commandLine.replace(PORT, serverPort.toString()).replace(SHORT_PORT, serverPort.toString());
        }
        final GeneralCommandLine generalCommandLine = CommandUtils.createCommandLine(commandLine, getEnvironmentVariables(), true);
        final String workingDirectory = getWorkingDirectory();
        if (StringUtils.isNotBlank(workingDirectory) && new File(workingDirectory).isDirectory()) {
            generalCommandLine.setWorkDirectory(workingDirectory);
        }
        return generalCommandLine;
    }

    /**
     * The arguments of the launch or attach request, placeholders resolved; empty when none are set.
     */
    @NotNull
    public synchronized Map<String, Object> getDAPParameters() {
        if (dapParameters == null) {
            dapParameters = readParameters();
        }
        return dapParameters;
    }

    /**
     * The request arguments as configured, placeholders not resolved; empty when none are set.
     */
    @NotNull
    protected synchronized Map<String, Object> getRawParameters() {
        if (rawParameters == null) {
            final String json = getParametersJson();
            try {
                rawParameters = StringUtils.isBlank(json) ? Collections.emptyMap()
                        : DAPUtils.objectMapper.readValue(json, new TypeReference<LinkedHashMap<String, Object>>() {});
            } catch (IOException e) {
                throw new IllegalArgumentException("The debug adapter parameters are not valid JSON: " + e.getMessage(), e);
            }
        }
        return rawParameters;
    }

    @NotNull
    private Map<String, Object> readParameters() {
        final Map<String, Object> parameters = getRawParameters();
        if (parameters.isEmpty()) {
            return parameters;
        }

        final Map<String, String> placeholders = new LinkedHashMap<>();
        placeholders.put("${workspaceFolder}", StringUtils.defaultString(getWorkingDirectory()));
        placeholders.put("${file}", StringUtils.defaultString(getFile()));
        try {
            final Integer serverPort = getServerPort();
            placeholders.put(PORT, serverPort != null ? serverPort.toString() : "");
        } catch (ExecutionException e) {
            placeholders.put(PORT, "");
        }
        @SuppressWarnings("unchecked")
        final Map<String, Object> resolved = (Map<String, Object>) resolve(parameters, placeholders);

        // A Node.js launch runs the chosen interpreter rather than the node found on the PATH.
        final String interpreterPath = getInterpreterPath();
        final Object type = resolved.get("type");
        final Object runtimeExecutable = resolved.get("runtimeExecutable");
        if (interpreterPath != null && ("pwa-node".equals(type) || "node".equals(type))
                && (runtimeExecutable == null || "node".equals(runtimeExecutable))) {
            resolved.put("runtimeExecutable", interpreterPath);
        }
        return resolved;
    }

    @Nullable
    private static Object resolve(@Nullable Object value, @NotNull Map<String, String> placeholders) {
        if (value instanceof String text) {
            for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
                text = text.replace(placeholder.getKey(), placeholder.getValue());
            }
            return text;
        }
        if (value instanceof Map<?, ?> map) {
            final Map<String, Object> result = new LinkedHashMap<>();
            map.forEach((key, item) -> result.put(String.valueOf(key), resolve(item, placeholders)));
            return result;
        }
        if (value instanceof List<?> list) {
            final List<Object> result = new ArrayList<>();
            list.forEach(item -> result.add(resolve(item, placeholders)));
            return result;
        }
        return value;
    }
}
