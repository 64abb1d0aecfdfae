/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.testframework.sm.runner;

import com.intellij.util.messages.Topic;

/** Events of a test run, published on the project's message bus. */
public interface SMTRunnerEventsListener {
    Topic<SMTRunnerEventsListener> TEST_STATUS = new Topic<>("test status", SMTRunnerEventsListener.class);

    default void onTestingStarted(SMTestProxy.SMRootTestProxy testsRoot) {
    }

    default void onTestingFinished(SMTestProxy.SMRootTestProxy testsRoot) {
    }

    default void onTestsCountInSuite(int count) {
    }

    default void onTestStarted(SMTestProxy test) {
    }

    default void onTestFinished(SMTestProxy test) {
    }

    default void onTestFailed(SMTestProxy test) {
    }

    default void onTestIgnored(SMTestProxy test) {
    }

    default void onSuiteStarted(SMTestProxy suite) {
    }

    default void onSuiteFinished(SMTestProxy suite) {
    }

    /** A suite announced while the tree is built ahead of the run. */
    default void onSuiteTreeStarted(SMTestProxy suite) {
    }

    /** A test announced while the tree is built ahead of the run. */
    default void onSuiteTreeNodeAdded(SMTestProxy test) {
    }

    default void onBuildTreeEnded(SMTestProxy.SMRootTestProxy testsRoot) {
    }
}
