/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.testframework;

import com.intellij.openapi.actionSystem.DataKey;

import java.util.List;

/** A node of a test results tree. */
public abstract class AbstractTestProxy {
    public static final DataKey<AbstractTestProxy> DATA_KEY = DataKey.create("testProxy");

    public abstract String getName();

    public abstract String getLocationUrl();

    public abstract boolean isLeaf();

    public abstract AbstractTestProxy getParent();

    public abstract List<? extends AbstractTestProxy> getChildren();

    public abstract boolean isInProgress();

    public abstract boolean isDefect();

    public abstract boolean isPassed();

    public abstract boolean isIgnored();
}
