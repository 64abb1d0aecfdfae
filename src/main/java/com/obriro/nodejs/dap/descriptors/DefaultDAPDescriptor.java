/*
 * The descriptor of every run of this plug-in. Values come, in this order, from the DAP run
 * configuration's own options, from the server definition the run uses, and from the bundled
 * adapter template; the launch arguments come from the options (the DAP configuration's launch or
 * attach configuration, or the dapParameters JSON of the npm, browser and test configurations).
 */
package com.obriro.nodejs.dap.descriptors;

import com.obriro.nodejs.dap.ServerMode;
import com.obriro.nodejs.dap.ServerWaitStrategy;
import com.obriro.nodejs.dap.configurations.DAPRunConfigurationOptions;
import com.obriro.nodejs.dap.definitions.DAPServerDefinition;
import com.obriro.nodejs.dap.descriptors.templates.DAPTemplate;
import com.obriro.nodejs.dap.descriptors.templates.DAPTemplateManager;
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.obriro.nodejs.npm.configuration.NpmRunConfigurationOptions;
import com.obriro.nodejs.run.BrowserDebugRunConfigurationOptions;
import com.obriro.nodejs.settings.ServerTrace;
import com.obriro.nodejs.test.TestRunConfigurationOptions;
import com.obriro.nodejs.test.jest.JestTestRunConfigurationOptions;
import com.obriro.nodejs.test.tsx.NodeJsTestRunConfigurationOptions;
import com.intellij.execution.configurations.RunConfigurationOptions;
import com.intellij.execution.runners.ExecutionEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each getter decides by the kind of options passed in. Only DAP run configuration options hold
 * adapter settings, so for npm, browser and test configurations the server definition and the
 * template alone give the command, ready pattern, attach address and port.
 */
public class DefaultDAPDescriptor extends DAPDescriptor {
    @Nullable private final String serverName;
    /**
     * Null when made through the name-only constructor, so pick and getConnectTimeout then go
     * straight from the options to the template.
     */
    @Nullable private final DAPServerDefinition<?> serverDefinition;
    /**
     * Fetched from the template manager's single instance on each construction. When it is null
     * and the earlier sources give nothing, pick returns null and getConnectTimeout returns 0.
     */
    @Nullable private final DAPTemplate template;
    /**
     * The options of a DAP run configuration, null for the other configurations.
     */
    @Nullable private final DAPRunConfigurationOptions dapOptions;

    public DefaultDAPDescriptor(@NotNull RunConfigurationOptions options,
                                @NotNull ExecutionEnvironment environment,
                                @Nullable String serverName) {
        this(options, environment, serverName, null);
    }

    public DefaultDAPDescriptor(@NotNull RunConfigurationOptions options,
                                @NotNull ExecutionEnvironment environment,
                                @NotNull DAPServerDefinition<?> serverDefinition) {
        this(options, environment, serverDefinition.getName(), serverDefinition);
    }

    private DefaultDAPDescriptor(@NotNull RunConfigurationOptions options,
                                 @NotNull ExecutionEnvironment environment,
                                 @Nullable String serverName,
                                 @Nullable DAPServerDefinition<?> serverDefinition) {
        super(options, environment);
        this.serverName = serverName;
        this.serverDefinition = serverDefinition;
        this.template = DAPTemplateManager.getInstance().getTemplate();
        // Only DAP run configuration options are kept here. Every other kind leaves this null,
        // which sends each check of dapOptions down its non-DAP path.
        this.dapOptions = options instanceof DAPRunConfigurationOptions dap ? dap : null;
    }

    /**
     * The first non-blank of the DAP options' value, the server definition's and the template's.
     */
    @Nullable
    private String pick(@NotNull Function<DAPRunConfigurationOptions, String> fromOptions,
                        @NotNull Function<DAPServerDefinition<?>, String> fromDefinition,
                        @NotNull Function<DAPTemplate, String> fromTemplate) {
        // Each function is applied twice, once to test and once to return. A blank value, such as
        // null or spaces, falls through: an options command of "  " with a definition command of
        // "node a.js" gives "node a.js".
        if (dapOptions != null && StringUtils.isNotBlank(fromOptions.apply(dapOptions))) return fromOptions.apply(dapOptions);
        if (serverDefinition != null && StringUtils.isNotBlank(fromDefinition.apply(serverDefinition))) return fromDefinition.apply(serverDefinition);
        // The template's value is returned even when blank, so the result can be an empty string
        // rather than null.
        return template != null ? fromTemplate.apply(template) : null;
    }

    @Nullable
    @Override
    public String getServerName() {
        return serverName;
    }

    @Nullable
    @Override
    protected String getServerCommand() {
        // The template supplies its programArgs only when neither the DAP options nor the server
        // definition set a command.
        return pick(DAPRunConfigurationOptions::getCommand, DAPServerDefinition::getCommandLine, DAPTemplate::getProgramArgs);
    }

    @NotNull
    @Override
    public ServerMode getServerMode() {
        if (dapOptions != null) {
            // For DAP configurations the stored mode decides, whatever the request field of the
            // launch arguments says.
            return ServerMode.get(dapOptions.getServerMode());
        }
        // Other configurations read the request field of the parsed parameters. Exactly "attach"
        // gives ATTACH; any other value, or none, gives LAUNCH.
        return "attach".equals(getRawParameters().get("request")) ? ServerMode.ATTACH : ServerMode.LAUNCH;
    }

    @NotNull
    @Override
    public ServerTrace getServerTrace() {
        if (dapOptions != null) {
            for (ServerTrace trace : ServerTrace.values()) {
                // The stored name is matched ignoring case. A null or unknown value matches no
                // constant and ends at off.
                if (trace.name().equalsIgnoreCase(dapOptions.getServerTrace())) return trace;
            }
        }
        return ServerTrace.off;
    }

    @NotNull
    @Override
    public ServerWaitStrategy getServerWaitStrategy() {
        if (dapOptions != null) {
            return ServerWaitStrategy.get(dapOptions.getServerWaitStrategy());
        }
        // Without DAP options, a non-blank ready pattern from the definition or template selects
        // TRACE, and a blank or missing one selects TIMEOUT.
        return StringUtils.isBlank(getServerReadyPattern()) ? ServerWaitStrategy.TIMEOUT : ServerWaitStrategy.TRACE;
    }

    @Override
    public int getConnectTimeout() {
        // The option's number wins even when it is 0, unlike pick's blank test, so a DAP
        // configuration never uses the definition's or the template's timeout.
        if (dapOptions != null) return dapOptions.getConnectTimeout();
        if (serverDefinition != null) return serverDefinition.getConnectTimeout();
        return template != null ? template.getConnectTimeout() : 0;
    }

    @Nullable
    @Override
    public String getServerReadyPattern() {
        return pick(DAPRunConfigurationOptions::getServerReadyPattern, DAPServerDefinition::getServerReadyPattern, DAPTemplate::getServerReadyPattern);
    }

    @Nullable
    @Override
    protected String getAttachAddress() {
        return pick(DAPRunConfigurationOptions::getAttachAddress, DAPServerDefinition::getAttachAddress, DAPTemplate::getAttachAddress);
    }

    @Nullable
    @Override
    protected String getAttachPort() {
        return pick(DAPRunConfigurationOptions::getAttachPort, DAPServerDefinition::getAttachPort, DAPTemplate::getAttachPort);
    }

    @Nullable
    @Override
    public String getFile() {
        // A blank file becomes null; configurations other than DAP never have one.
        return dapOptions != null ? StringUtils.trimToNull(dapOptions.getFile()) : null;
    }

    @Nullable
    @Override
    public String getWorkingDirectory() {
        final String workingDirectory = switch (options) {
            case DAPRunConfigurationOptions o -> o.getWorkingDirectory();
            case TestRunConfigurationOptions o -> o.getWorkingDirectory();
            case NpmRunConfigurationOptions o -> o.getWorkingDirectory();
            case BrowserDebugRunConfigurationOptions o -> o.getWorkingDirectory();
            default -> null;
        };
        // A blank or missing directory, including every options kind not listed above, falls back
        // to the project's base path, which can itself be null.
        return StringUtils.isNotBlank(workingDirectory) ? workingDirectory : environment.getProject().getBasePath();
    }

    @Nullable
    @Override
    protected String getInterpreterPath() {
        final String interpreter = switch (options) {
            case DAPRunConfigurationOptions o -> o.getInterpreter();
            case JestTestRunConfigurationOptions o -> o.getInterpreter();
            case NodeJsTestRunConfigurationOptions o -> o.getInterpreter();
            // npm configurations keep their interpreter as a reference name, which is resolved
            // below like the others.
            case NpmRunConfigurationOptions o -> o.getReferenceName();
            default -> null;
        };
        // Without a choice, CommandUtils finds node on the PATH for the adapter, and the adapter for the program.
        final NodeJsLocalInterpreter local = StringUtils.isBlank(interpreter) ? null
                : NodeJsLocalInterpreter.tryCast(NodeJsInterpreterRef.create(interpreter).resolve(environment.getProject()));
        return local != null ? local.getInterpreterSystemDependentPath() : null;
    }

    @NotNull
    @Override
    protected Map<String, String> getEnvironmentVariables() {
        final Map<String, String> variables = new HashMap<>();
        if (serverDefinition != null) {
            // Definition variables go in first so that option variables of the same name replace
            // them: definition NODE_ENV=dev and options NODE_ENV=test give test.
            variables.putAll(serverDefinition.getUserEnvironmentVariables());
        }
        final Map<String, String> fromOptions = switch (options) {
            case DAPRunConfigurationOptions o -> o.getEnvironmentVariables();
            case JestTestRunConfigurationOptions o -> o.getEnvironmentVariables();
            case NodeJsTestRunConfigurationOptions o -> o.getEnvironmentVariables();
            // npm and browser configurations add no variables of their own here.
            default -> null;
        };
        if (fromOptions != null) {
            variables.putAll(fromOptions);
        }
        return variables;
    }

    @Nullable
    @Override
    protected String getParametersJson() {
        return switch (options) {
            // The JSON chosen follows the same stored mode that getServerMode reads, so the
            // arguments and the server mode come from one setting.
            case DAPRunConfigurationOptions o -> ServerMode.get(o.getServerMode()) == ServerMode.ATTACH
                    ? o.getAttachConfiguration() : o.getLaunchConfiguration();
            case TestRunConfigurationOptions o -> o.getDapParameters();
            case NpmRunConfigurationOptions o -> o.getDapParameters();
            case BrowserDebugRunConfigurationOptions o -> o.getDapParameters();
            default -> null;
        };
    }
}
