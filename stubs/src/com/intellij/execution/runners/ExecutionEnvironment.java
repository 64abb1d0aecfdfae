/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.openapi.project.Project;

/** One run: what is run, with which executor and runner, in which project. */
public class ExecutionEnvironment {
    private final Executor executor;
    private final RunProfile runProfile;
    private final Project project;

    public ExecutionEnvironment(Executor executor, ProgramRunner<?> runner, RunnerAndConfigurationSettings settings, Project project) {
        this.executor = executor;
        this.runProfile = settings.getConfiguration();
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    public Executor getExecutor() {
        return executor;
    }

    public RunProfile getRunProfile() {
        return runProfile;
    }

    public RunProfileState getState() throws ExecutionException {
        return runProfile.getState(executor, this);
    }
}
