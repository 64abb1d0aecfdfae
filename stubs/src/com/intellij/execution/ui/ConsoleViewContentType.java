/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;

/** Kind of console text. */
public final class ConsoleViewContentType {
    public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType("NORMAL_OUTPUT");
    public static final ConsoleViewContentType ERROR_OUTPUT = new ConsoleViewContentType("ERROR_OUTPUT");
    public static final ConsoleViewContentType SYSTEM_OUTPUT = new ConsoleViewContentType("SYSTEM_OUTPUT");
    public static final ConsoleViewContentType LOG_ERROR_OUTPUT = new ConsoleViewContentType("LOG_ERROR_OUTPUT");

    private final String name;

    private ConsoleViewContentType(String name) {
        this.name = name;
    }

    public static ConsoleViewContentType getConsoleViewType(Key<?> outputType) {
        if (outputType == ProcessOutputTypes.STDERR) return ERROR_OUTPUT;
        if (outputType == ProcessOutputTypes.SYSTEM) return SYSTEM_OUTPUT;
        // Every other key falls to NORMAL_OUTPUT here, whereas the platform gives ANSI-coloured
        // output keys their own coloured content types.
        return NORMAL_OUTPUT;
    }

    @Override
    public String toString() {
        return name;
    }
}
