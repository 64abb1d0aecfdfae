/*
 * The state of a run that goes through the debug adapter (the Debug executor of the npm, test and
 * browser configurations, and both executors of the DAP configuration). execute starts the adapter
 * from the descriptor's command line and returns its process with a console; DAPProgramRunner then
 * connects a DAPClient to it through DAPProcess. For test configurations the console is the test
 * tree, fed through an SmTestOutputProcessHandler sink kept on the adapter's process handler under
 * SM_TEST_SINK_KEY; otherwise it is a plain console showing the adapter's own output.
 */
package com.obriro.nodejs.dap.configurations;

import com.obriro.nodejs.dap.DAPServerReadyTracker;
import com.obriro.nodejs.dap.ServerMode;
import com.obriro.nodejs.dap.descriptors.DAPDescriptor;
import com.obriro.nodejs.settings.ServerTrace;
import com.obriro.nodejs.test.TestRunConfigurationOptions;
import com.obriro.nodejs.test.jest.JestTestConsoleProperties;
import com.obriro.nodejs.test.tsx.NodeJsTestConsoleProperties;
import com.obriro.nodejs.test.tsx.SmTestOutputProcessHandler;
import com.obriro.nodejs.utils.LaunchUtils;
import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationOptions;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ExecutionConsole;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DAPCommandLineState implements RunProfileState {
    @NotNull private final DAPDescriptor serverDescriptor;
    @NotNull private final RunConfigurationOptions options;
    @NotNull private final ExecutionEnvironment environment;

    public DAPCommandLineState(@NotNull DAPDescriptor serverDescriptor,
                               @NotNull RunConfigurationOptions options,
                               @NotNull ExecutionEnvironment environment) {
        this.serverDescriptor = serverDescriptor;
        this.options = options;
        this.environment = environment;
    }

    @NotNull
    @Override
    public ExecutionResult execute(@NotNull Executor executor, @NotNull ProgramRunner<?> runner) throws ExecutionException {
        final ProcessHandler processHandler = new OSProcessHandler(serverDescriptor.createCommandLine());

        // Attached before the process starts, so the ready line cannot be missed.
        new DAPServerReadyTracker(processHandler,
                serverDescriptor.getServerWaitStrategy(),
                serverDescriptor.getServerReadyPattern(),
                serverDescriptor.getConnectTimeout(),
                serverDescriptor.getServerAddress(),
                serverDescriptor.getServerPort());

        final ExecutionConsole console;
        if (options instanceof TestRunConfigurationOptions testOptions
                && environment.getRunProfile() instanceof RunConfiguration configuration) {
            console = createTestConsole(processHandler, testOptions.getTestFrameworkName(), configuration, executor);
        } else {
            final ConsoleView consoleView = LaunchUtils.createConsole(processHandler, environment.getProject(), false);
            consoleView.attachToProcess(processHandler);
            console = consoleView;
        }

        processHandler.startNotify();
        return new DefaultExecutionResult(console, processHandler);
    }

    @NotNull
    private ExecutionConsole createTestConsole(@NotNull ProcessHandler adapterHandler,
                                               @NotNull String frameworkName,
                                               @NotNull RunConfiguration configuration,
                                               @NotNull Executor executor) {
        final SmTestOutputProcessHandler sink = new SmTestOutputProcessHandler();
        adapterHandler.putUserData(SmTestOutputProcessHandler.SM_TEST_SINK_KEY, sink);
        // The tree is finished when the session ends, or at the latest when the adapter exits.
        adapterHandler.addProcessListener(new ProcessListener() {
            @Override
            public void processTerminated(@NotNull ProcessEvent event) {
                sink.finish(event.getExitCode());
            }
        });

        final SMTRunnerConsoleProperties properties = JestTestConsoleProperties.FRAMEWORK_NAME.equals(frameworkName)
                ? new JestTestConsoleProperties(configuration, frameworkName, executor)
                : new NodeJsTestConsoleProperties(configuration, frameworkName, executor);
        final ExecutionConsole console = SMTestRunnerConnectionUtil.createAndAttachConsole(frameworkName, sink, properties);
        sink.startNotify();
        return console;
    }

    @NotNull
    public ExecutionEnvironment getEnvironment() {
        return environment;
    }

    @NotNull
    public DAPDescriptor getServerDescriptor() {
        return serverDescriptor;
    }

    @Nullable
    public String getFile() {
        return serverDescriptor.getFile();
    }

    @Nullable
    public String getServerName() {
        return serverDescriptor.getServerName();
    }

    @NotNull
    public ServerMode getServerMode() {
        return serverDescriptor.getServerMode();
    }

    @NotNull
    public ServerTrace getServerTrace() {
        return serverDescriptor.getServerTrace();
    }

    @NotNull
    public Map<String, Object> getDAPParameters() {
        return serverDescriptor.getDAPParameters();
    }

    /**
     * True when there is no launch or attach to send: the adapter's command then just runs, with its
     * console, and no client connects to it.
     */
    public boolean isRunMode() {
        return serverDescriptor.getDAPParameters().isEmpty();
    }
}
