/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.process;

import java.util.ArrayList;
import java.util.List;

/** Captured stdout/stderr and the outcome of one process run. */
public class ProcessOutput {
    private final StringBuffer stdout = new StringBuffer();
    private final StringBuffer stderr = new StringBuffer();
    private int exitCode = -1;
    /**
     * Only a timeout is recorded, unlike the platform class, which also keeps a cancelled state.
     */
    private boolean timeout;

    public ProcessOutput() {}

    public void appendStdout(String text) { stdout.append(text); }

    public void appendStderr(String text) { stderr.append(text); }

    public String getStdout() { return stdout.toString(); }

    public String getStderr() { return stderr.toString(); }

    public List<String> getStdoutLines() { return getStdoutLines(true); }

    public List<String> getStdoutLines(boolean excludeEmptyLines) {
        List<String> lines = new ArrayList<>();
        for (String line : getStdout().split("\\r?\\n")) {
            if (!excludeEmptyLines || !line.trim().isEmpty()) lines.add(line);
        }
        return lines;
    }

    public int getExitCode() { return exitCode; }

    public void setExitCode(int exitCode) { this.exitCode = exitCode; }

    public boolean isTimeout() { return timeout; }

    public void setTimeout() { timeout = true; }
}
