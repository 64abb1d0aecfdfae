/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.target;

/** Settings of a remote target; no remote target exists here (the local request has none). */
public abstract class TargetEnvironmentConfiguration {
    private final String typeId;

    protected TargetEnvironmentConfiguration(String typeId) { this.typeId = typeId; }

    public String getTypeId() { return typeId; }
}
