/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.impl.RunDialog;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ExecutionUiService;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

/** Runs configuration settings with an executor through the first program runner that can run them. */
public final class ProgramRunnerUtil {
    private static final ExtensionPointName<ProgramRunner<?>> PROGRAM_RUNNER_EP =
            ExtensionPointName.create("com.intellij.programRunner");

    private ProgramRunnerUtil() {
    }

    public static void executeConfiguration(RunnerAndConfigurationSettings settings, Executor executor) {
        execute(settings.getConfiguration().getProject(), settings, executor);
    }

    public static void executeConfiguration(Project project, RunnerAndConfigurationSettings settings, Executor executor) {
        execute(project, settings, executor);
    }

    public static ProgramRunner<?> getRunner(String executorId, RunProfile profile) {
        for (ProgramRunner<?> runner : PROGRAM_RUNNER_EP.getExtensionList()) {
            if (runner.canRun(executorId, profile)) return runner;
        }
        // Falls back to a runner that accepts any profile, while the platform gives null when no
        // registered runner can run it.
        return DefaultRunner.INSTANCE;
    }

    /** Starts the run; a run that cannot start says why on standard error. */
    public static void execute(Project project, RunnerAndConfigurationSettings settings, Executor executor) {
        RunConfiguration configuration = settings.getConfiguration();
        ProgramRunner<?> runner = getRunner(executor.getId(), configuration);
        ExecutionEnvironment environment = new ExecutionEnvironment(executor, runner, settings, project);
        try {
            if (settings.isEditBeforeRun()
                    && !RunDialog.editConfiguration(project, settings, executor.getActionName(), executor)) {
                throw new ExecutionException("Run of \"" + settings.getName() + "\" cancelled");
            }
            configuration.checkConfiguration();
            runner.execute(environment);
        } catch (RuntimeConfigurationException e) {
            fail(environment, new ExecutionException("Run configuration \"" + settings.getName() + "\" has an error: " + e.getMessage()));
        } catch (ExecutionException | RuntimeException e) {
            fail(environment, e);
        }
    }

    private static void fail(ExecutionEnvironment environment, Exception e) {
        // Failures only go to standard error in this stub, unlike the platform, which reports them
        // to the user through its execution-error handling.
        System.err.println("Cannot run " + environment.getRunProfile().getName() + ": " + e.getMessage());
    }

    /** Used when no registered runner can run a profile: executes its state and shows (starts) the result. */
    private static final class DefaultRunner implements ProgramRunner<RunnerSettings> {
        static final DefaultRunner INSTANCE = new DefaultRunner();

        @Override
        public String getRunnerId() {
            return "defaultRunner";
        }

        @Override
        public boolean canRun(String executorId, RunProfile profile) {
            return true;
        }

        @Override
        public void execute(ExecutionEnvironment environment) throws ExecutionException {
            RunProfileState state = environment.getState();
            if (state == null) throw new ExecutionException("Nothing to run for " + environment.getRunProfile().getName());
            ExecutionResult result = state.execute(environment.getExecutor(), this);
            if (result == null) throw new ExecutionException("No result for " + environment.getRunProfile().getName());
            ExecutionUiService.getInstance().showRunContent(result, environment);
        }
    }
}
