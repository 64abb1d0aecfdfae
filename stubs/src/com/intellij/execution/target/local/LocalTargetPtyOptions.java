/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.target.local;

import com.intellij.execution.process.LocalPtyOptions;

public class LocalTargetPtyOptions {
    public LocalTargetPtyOptions(LocalPtyOptions options) {}
}
