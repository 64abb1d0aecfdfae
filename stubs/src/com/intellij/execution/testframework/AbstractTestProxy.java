/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.testframework;

import com.intellij.openapi.actionSystem.DataKey;

/** A node of a test results tree. */
public abstract class AbstractTestProxy {
    public static final DataKey<AbstractTestProxy> DATA_KEY = DataKey.create("testProxy");
}
