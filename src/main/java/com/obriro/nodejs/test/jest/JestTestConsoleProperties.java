package com.obriro.nodejs.test.jest;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;

import org.jetbrains.annotations.NotNull;

/**
 * Console settings for the SM test runner tree used by Jest runs.
 */
public final class JestTestConsoleProperties extends SMTRunnerConsoleProperties {

    /**
     * Display name for the Jest runner; the constructor still takes the framework name as its own
     * argument.
     */
    public static final String FRAMEWORK_NAME = "Jest Test Runner";

    public JestTestConsoleProperties(@NotNull RunConfiguration configuration, @NotNull String testFrameworkName, @NotNull Executor executor) {
        super(configuration, testFrameworkName, executor);
        // Alphabetical sorting becomes the default only when no value has been set for that
        // property.
        setIfUndefined(TestConsoleProperties.SORT_ALPHABETICALLY, true);
    }

}
