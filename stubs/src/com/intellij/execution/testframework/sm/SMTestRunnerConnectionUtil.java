/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.testframework.sm;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;
import com.intellij.execution.testframework.ui.BaseTestsOutputConsoleView;

public final class SMTestRunnerConnectionUtil {
    private SMTestRunnerConnectionUtil() {
    }

    /** A test console reading the process's service messages. */
    public static BaseTestsOutputConsoleView createAndAttachConsole(String testFrameworkName, ProcessHandler processHandler,
                                                                   TestConsoleProperties consoleProperties) {
        SMTRunnerConsoleView console = new SMTRunnerConsoleView(consoleProperties, testFrameworkName);
        console.attachToProcess(processHandler);
        return console;
    }
}
