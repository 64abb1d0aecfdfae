/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.testframework.TestConsoleProperties;

/** Console settings of a run whose test events come as service messages. */
public class SMTRunnerConsoleProperties extends TestConsoleProperties {
    private final RunConfiguration configuration;

    public SMTRunnerConsoleProperties(RunConfiguration configuration, String testFrameworkName, Executor executor) {
        super(configuration.getProject(), executor);
        this.configuration = configuration;
    }

    @Override
    public RunConfiguration getConfiguration() {
        return configuration;
    }
}
