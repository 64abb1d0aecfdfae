/*
 * Exposes what a test run needs: working directory, debug-adapter parameters and a non-null
 * framework name.
 */
package com.obriro.nodejs.test;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TestRunConfigurationOptions {
    @Nullable
    String getWorkingDirectory();

    @Nullable
    String getDapParameters();

    @NotNull
    String getTestFrameworkName();
}
