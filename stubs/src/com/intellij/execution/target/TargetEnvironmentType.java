/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.target;

public class TargetEnvironmentType<C extends TargetEnvironmentConfiguration> extends ContributedTypeBase<C> {
    public TargetEnvironmentType(String id) { super(id); }
}
