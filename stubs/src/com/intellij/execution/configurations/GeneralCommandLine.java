/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A command to run on this machine: executable, parameters, working directory, environment, charset. */
public class GeneralCommandLine {
    public enum ParentEnvironmentType { NONE, SYSTEM, CONSOLE }

    private String exePath;
    private final List<String> parameters = new ArrayList<>();
    private File workDirectory;
    private final Map<String, String> environment = new LinkedHashMap<>();
    private ParentEnvironmentType parentEnvironmentType = ParentEnvironmentType.CONSOLE;
    private Charset charset = Charset.defaultCharset();

    public GeneralCommandLine() {}

    public GeneralCommandLine(String... command) { this(Arrays.asList(command)); }

    public GeneralCommandLine(List<String> command) {
        if (!command.isEmpty()) {
            exePath = command.get(0);
            parameters.addAll(command.subList(1, command.size()));
        }
    }

    public String getExePath() { return exePath; }

    public void setExePath(String exePath) { this.exePath = exePath; }

    public List<String> getParameters() { return parameters; }

    public void addParameter(String parameter) { parameters.add(parameter); }

    public void addParameters(String... parameters) { this.parameters.addAll(Arrays.asList(parameters)); }

    public void addParameters(List<String> parameters) { this.parameters.addAll(parameters); }

    public void setWorkDirectory(String path) { workDirectory = path == null ? null : new File(path); }

    public void setWorkDirectory(File dir) { workDirectory = dir; }

    /** The variables set on this command line (mutable), on top of the parent environment. */
    public Map<String, String> getEnvironment() { return environment; }

    public GeneralCommandLine withEnvironment(Map<String, String> variables) {
        if (variables != null) environment.putAll(variables);
        return this;
    }

    public GeneralCommandLine withEnvironment(String name, String value) { environment.put(name, value); return this; }

    public GeneralCommandLine withParentEnvironmentType(ParentEnvironmentType type) { parentEnvironmentType = type; return this; }

    private boolean isPassParentEnvironment() { return parentEnvironmentType != ParentEnvironmentType.NONE; }

    public Charset getCharset() { return charset; }

    public GeneralCommandLine withCharset(Charset charset) { this.charset = charset; return this; }

    /** Executable followed by the parameters. */
    private List<String> getCommandLineList() {
        List<String> all = new ArrayList<>();
        all.add(exePath);
        all.addAll(parameters);
        return all;
    }

    public String getCommandLineString() {
        return com.intellij.util.execution.ParametersListUtil.join(getCommandLineList());
    }

    private Map<String, String> getEffectiveEnvironment() {
        Map<String, String> env = new LinkedHashMap<>();
        // Both SYSTEM and CONSOLE copy this process's environment in this stub; the platform
        // copies it only for SYSTEM and uses the shell environment it loaded for CONSOLE, which on
        // macOS can differ.
        if (isPassParentEnvironment()) env.putAll(System.getenv());
        environment.forEach((k, v) -> { if (k != null && v != null) env.put(k, v); });
        return env;
    }

    public Process createProcess() throws ExecutionException {
        if (exePath == null || exePath.isEmpty()) throw new ExecutionException("Executable is not specified");
        if (workDirectory != null && !workDirectory.isDirectory()) {
            throw new ExecutionException("Cannot start process, the working directory '" + workDirectory + "' does not exist");
        }
        ProcessBuilder builder = new ProcessBuilder(getCommandLineList()).directory(workDirectory);
        Map<String, String> env = builder.environment();
        env.clear();
        env.putAll(getEffectiveEnvironment());
        try {
            return builder.start();
        } catch (IOException e) {
            throw new ExecutionException("Cannot run program \"" + exePath + "\": " + e.getMessage(), e);
        }
    }

    @Override
    public String toString() { return getCommandLineString(); }
}
