/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.target;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.target.value.TargetValue;
import com.intellij.util.execution.ParametersListUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A built command whose parts are target values, resolved when the process is created. */
public final class TargetedCommandLine {
    private final TargetValue<String> exePath;
    private final TargetValue<String> workingDirectory;
    private final List<TargetValue<String>> parameters;
    private final Map<String, TargetValue<String>> environment;
    private final Charset charset;

    TargetedCommandLine(TargetValue<String> exePath, TargetValue<String> workingDirectory,
                        List<TargetValue<String>> parameters, Map<String, TargetValue<String>> environment,
                        Charset charset) {
        this.exePath = exePath;
        this.workingDirectory = workingDirectory;
        this.parameters = parameters;
        this.environment = environment;
        this.charset = charset;
    }

    public Charset getCharset() { return charset; }

    /** Executable and parameters, resolved; absent values are left out. */
    public List<String> collectCommandsSynchronously() throws ExecutionException {
        List<String> commands = new ArrayList<>();
        String exe = resolve(exePath);
        if (exe == null || exe.isEmpty()) throw new ExecutionException("Executable is not specified");
        commands.add(exe);
        for (TargetValue<String> p : parameters) {
            String value = resolve(p);
            if (value != null) commands.add(value);
        }
        return commands;
    }

    /** The resolved working directory, or null. */
    public String getWorkingDirectory() throws ExecutionException { return resolve(workingDirectory); }

    /** The resolved variables set on this command (without the parent environment). */
    public Map<String, String> getEnvironmentVariables() throws ExecutionException {
        Map<String, String> env = new LinkedHashMap<>();
        for (Map.Entry<String, TargetValue<String>> e : environment.entrySet()) {
            String value = resolve(e.getValue());
            if (value != null) env.put(e.getKey(), value);
        }
        return env;
    }

    public String getCommandPresentation(TargetEnvironment environment) throws ExecutionException {
        return ParametersListUtil.join(collectCommandsSynchronously());
    }

    private static String resolve(TargetValue<String> value) throws ExecutionException {
        if (value == null) return null;
        try {
            return value.getTargetValue().blockingGet(0);
        } catch (Exception e) {
            throw new ExecutionException("Cannot resolve a command-line value: " + e.getMessage(), e);
        }
    }
}
