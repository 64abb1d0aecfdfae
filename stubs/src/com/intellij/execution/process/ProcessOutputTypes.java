/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public class ProcessOutputTypes {
    public static final Key<Object> SYSTEM = Key.create("system");
    public static final Key<Object> STDOUT = Key.create("stdout");
    public static final Key<Object> STDERR = Key.create("stderr");
}
