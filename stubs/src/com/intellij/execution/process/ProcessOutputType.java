/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

/** The output kinds are plain keys here (the ones of {@link ProcessOutputTypes}). */
public final class ProcessOutputType {
    public static final Key<Object> STDOUT = ProcessOutputTypes.STDOUT;
    public static final Key<Object> STDERR = ProcessOutputTypes.STDERR;

    public static boolean isStdout(Key<?> key) { return key == STDOUT; }

    private ProcessOutputType() {}
}
