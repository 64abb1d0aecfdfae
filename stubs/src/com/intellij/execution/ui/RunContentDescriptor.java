/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

/** What a run shows: its console, its process and a title. */
public class RunContentDescriptor implements Disposable {
    private final ExecutionConsole console;
    private final ProcessHandler processHandler;
    private final String displayName;

    public RunContentDescriptor(ExecutionConsole console, ProcessHandler processHandler, JComponent component, String displayName) {
        this.console = console;
        this.processHandler = processHandler;
        this.displayName = displayName;
    }

    public ExecutionConsole getExecutionConsole() {
        return console;
    }

    public ProcessHandler getProcessHandler() {
        return processHandler;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setAutoFocusContent(boolean autoFocusContent) {
    }

    public void dispose() {
        if (console != null) console.dispose();
    }
}
