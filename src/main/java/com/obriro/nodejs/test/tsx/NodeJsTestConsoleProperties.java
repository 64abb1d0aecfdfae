/*
 * Passes the configuration, framework name and executor straight to SMTRunnerConsoleProperties, so
 * test results use the standard SM test console.
 */
package com.obriro.nodejs.test.tsx;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;

import org.jetbrains.annotations.NotNull;

/**
 * Console properties for Node.js test runner.
 * Using standard SM test console.
 */
public final class NodeJsTestConsoleProperties extends SMTRunnerConsoleProperties {
    /**
     * The constructor does not fall back to this name; callers pass a framework name explicitly.
     */
    public static final String FRAMEWORK_NAME = "Node.js Test Runner";

    public NodeJsTestConsoleProperties(@NotNull final RunConfiguration configuration,
                                       @NotNull final String frameworkName,
                                       @NotNull final Executor executor) {
        super(configuration, frameworkName, executor);
    }
}
