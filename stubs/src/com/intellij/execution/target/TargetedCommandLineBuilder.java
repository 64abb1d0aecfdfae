/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.target;

import com.intellij.execution.target.local.LocalTargetPtyOptions;
import com.intellij.execution.target.value.TargetValue;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Collects executable, parameters, working directory and environment as target values. */
public class TargetedCommandLineBuilder {
    private final TargetEnvironmentRequest request;
    private TargetValue<String> exePath = TargetValue.empty();
    private TargetValue<String> workingDirectory;
    private final List<TargetValue<String>> parameters = new ArrayList<>();
    private final Map<String, TargetValue<String>> environment = new LinkedHashMap<>();
    private final Set<File> filesToDeleteOnTermination = new LinkedHashSet<>();
    private Charset charset = Charset.defaultCharset();

    public TargetedCommandLineBuilder(TargetEnvironmentRequest request) { this.request = request; }

    public TargetEnvironmentRequest getRequest() { return request; }

    public TargetValue<String> getExePath() { return exePath; }

    public void setExePath(String path) { exePath = TargetValue.fixed(path); }

    public void setWorkingDirectory(TargetValue<String> directory) { workingDirectory = directory; }

    public void setCharset(Charset charset) { this.charset = charset; }

    /** Ignored: processes here run with pipes, not a pseudo-terminal. */
    public void setPtyOptions(LocalTargetPtyOptions ptyOptions) {
    }

    public List<TargetValue<? extends String>> getParameters() { return Collections.unmodifiableList(parameters); }

    public void addParameter(String parameter) { parameters.add(TargetValue.fixed(parameter)); }

    public void addParameter(TargetValue<String> parameter) { parameters.add(parameter); }

    public void addParameters(String... parameters) { addParameters(Arrays.asList(parameters)); }

    public void addParameters(List<String> parameters) {
        for (String p : parameters) addParameter(p);
    }

    public void addParametersAt(int index, List<? extends TargetValue<String>> values) {
        parameters.addAll(index, values);
    }

    public void addFixedParametersAt(int index, List<String> values) {
        List<TargetValue<String>> fixed = new ArrayList<>();
        for (String v : values) fixed.add(TargetValue.fixed(v));
        parameters.addAll(index, fixed);
    }

    public TargetValue<String> getEnvironmentVariable(String name) { return environment.get(name); }

    public void addEnvironmentVariable(String name, String value) {
        if (value == null) environment.remove(name);
        else environment.put(name, TargetValue.fixed(value));
    }

    public void addEnvironmentVariable(String name, TargetValue<String> value) {
        if (value == null) environment.remove(name);
        else environment.put(name, value);
    }

    public Set<File> getFilesToDeleteOnTermination() { return filesToDeleteOnTermination; }

    /**
     * The built command line carries no pseudo-terminal settings, because setPtyOptions keeps
     * none. The platform's builder passes them on to the command line it builds.
     */
    public TargetedCommandLine build() {
        return new TargetedCommandLine(exePath, workingDirectory, List.copyOf(parameters),
                new LinkedHashMap<>(environment), charset);
    }
}
