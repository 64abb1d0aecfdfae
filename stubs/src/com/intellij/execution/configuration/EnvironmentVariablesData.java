/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.configuration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** User environment variables and whether the parent environment is passed on too. */
public final class EnvironmentVariablesData {
    public static final EnvironmentVariablesData DEFAULT = new EnvironmentVariablesData(Map.of(), true);

    private final Map<String, String> envs;
    private final boolean passParentEnvs;

    private EnvironmentVariablesData(Map<String, String> envs, boolean passParentEnvs) {
        this.envs = Collections.unmodifiableMap(new LinkedHashMap<>(envs));
        this.passParentEnvs = passParentEnvs;
    }

    public static EnvironmentVariablesData create(Map<String, String> envs, boolean passParentEnvs) {
        return new EnvironmentVariablesData(envs == null ? Map.of() : envs, passParentEnvs);
    }

    public Map<String, String> getEnvs() { return envs; }

    public boolean isPassParentEnvs() { return passParentEnvs; }
}
