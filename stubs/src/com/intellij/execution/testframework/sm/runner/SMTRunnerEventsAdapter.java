/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.testframework.sm.runner;

/** Listener that ignores every event it does not override. */
public class SMTRunnerEventsAdapter implements SMTRunnerEventsListener {
}
