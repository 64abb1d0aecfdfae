/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.target;

public class ContributedTypeBase<C> {
    private final String id;

    public ContributedTypeBase(String id) { this.id = id; }

    public String getId() { return id; }
}
