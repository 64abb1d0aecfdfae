/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
