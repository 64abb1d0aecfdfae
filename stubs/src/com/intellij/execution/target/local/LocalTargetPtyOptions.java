/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.target.local;

import com.intellij.execution.process.LocalPtyOptions;

public class LocalTargetPtyOptions {
    private final LocalPtyOptions options;

    public LocalTargetPtyOptions(LocalPtyOptions options) { this.options = options; }

    public LocalPtyOptions getOptions() { return options; }
}
