/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.target;

/** Facade of the Kotlin top-level functions on target configurations. */
public final class TargetEnvironmentConfigurationKt {
    public static <C extends TargetEnvironmentConfiguration> TargetEnvironmentType<C> getTargetType(C configuration) {
        return new TargetEnvironmentType<>(configuration.getTypeId());
    }

    private TargetEnvironmentConfigurationKt() {}
}
