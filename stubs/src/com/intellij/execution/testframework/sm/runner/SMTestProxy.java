/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.testframework.AbstractTestProxy;

import java.util.ArrayList;
import java.util.List;

/** A suite or test of a run, with its outcome. */
public class SMTestProxy extends AbstractTestProxy {
    public enum State { NOT_RUN, RUNNING, PASSED, FAILED, ERROR, IGNORED, TERMINATED }

    private final String name;
    private final boolean suite;
    private final String locationUrl;
    private final String metainfo;
    private final List<SMTestProxy> children = new ArrayList<>();
    private SMTestProxy parent;
    private volatile State state = State.NOT_RUN;
    private String errorMessage;
    private String stacktrace;
    private Long duration;

    public SMTestProxy(String name, boolean isSuite, String locationUrl) {
        this(name, isSuite, locationUrl, null);
    }

    public SMTestProxy(String name, boolean isSuite, String locationUrl, String metainfo) {
        this.name = name;
        this.suite = isSuite;
        this.locationUrl = locationUrl;
        this.metainfo = metainfo;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the raw name unchanged, whereas the platform class can shorten it, for example by
     * dropping the parent suite's name used as a prefix.
     */
    public String getPresentableName() {
        return name;
    }

    public String getLocationUrl() {
        return locationUrl;
    }

    public String getMetainfo() {
        return metainfo;
    }

    public boolean isSuite() {
        return suite;
    }

    public synchronized boolean isLeaf() {
        return children.isEmpty();
    }

    public synchronized SMTestProxy getParent() {
        return parent;
    }

    public synchronized List<SMTestProxy> getChildren() {
        return new ArrayList<>(children);
    }

    public synchronized void addChild(SMTestProxy child) {
        child.parent = this;
        children.add(child);
    }

    public void setStarted() {
        state = State.RUNNING;
    }

    public void setSuiteStarted() {
        state = State.RUNNING;
    }

    /** Ends a test (passed unless it failed or was ignored) or a suite. */
    public void setFinished() {
        if (state == State.RUNNING || state == State.NOT_RUN) state = State.PASSED;
    }

    public void setTestFailed(String message, String stacktrace, boolean testError) {
        this.errorMessage = message;
        this.stacktrace = stacktrace;
        state = testError ? State.ERROR : State.FAILED;
    }

    public void setTestIgnored(String message) {
        this.errorMessage = message;
        state = State.IGNORED;
    }

    /** The run ended while this node was still running. */
    public void setTerminated() {
        if (state == State.RUNNING) state = State.TERMINATED;
        for (SMTestProxy child : getChildren()) child.setTerminated();
    }

    public void setDuration(long millis) {
        duration = millis;
    }

    /**
     * A suite reports only what setDuration stored, whereas the platform class computes a missing
     * suite duration from its children.
     */
    public Long getDuration() {
        return duration;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getStacktrace() {
        return stacktrace;
    }

    public boolean isInProgress() {
        return state == State.RUNNING;
    }

    public boolean isDefect() {
        if (state == State.FAILED || state == State.ERROR || state == State.TERMINATED) return true;
        for (SMTestProxy child : getChildren()) if (child.isDefect()) return true;
        return false;
    }

    public boolean isPassed() {
        return !isInProgress() && state != State.NOT_RUN && !isDefect() && !isIgnored();
    }

    public boolean isIgnored() {
        if (state == State.IGNORED) return true;
        List<SMTestProxy> list = getChildren();
        if (!suite || list.isEmpty()) return false;
        for (SMTestProxy child : list) if (!child.isIgnored()) return false;
        return true;
    }

    /** The outcome as a word: PASSED, FAILED, ERROR, IGNORED, TERMINATED, RUNNING or NOT RUN. */
    public String getOutcome() {
        if (isInProgress()) return "RUNNING";
        if (state == State.ERROR || state == State.TERMINATED) return state.name();
        if (isDefect()) return "FAILED";
        if (isIgnored()) return "IGNORED";
        if (isPassed()) return "PASSED";
        return "NOT RUN";
    }

    @Override
    public String toString() {
        return name + " [" + getOutcome() + "]";
    }

    /** The root of a run's tree. */
    public static class SMRootTestProxy extends SMTestProxy {
        public SMRootTestProxy() {
            super("[root]", true, null);
        }
    }
}
