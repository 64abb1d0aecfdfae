/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution;

/** A way to run a configuration ("Run", "Debug"). */
public abstract class Executor {
    private final String id;
    private final String contextActionId;
    private final String actionName;

    protected Executor(String id, String contextActionId, String actionName) {
        this.id = id;
        this.contextActionId = contextActionId;
        this.actionName = actionName;
    }

    public String getId() {
        return id;
    }

    public String getContextActionId() {
        return contextActionId;
    }

    public String getActionName() {
        return actionName;
    }

    @Override
    public String toString() {
        return id;
    }
}
