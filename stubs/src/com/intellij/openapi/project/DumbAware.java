/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.project;

/** Marks work that may run while indexes are built (here they never are). */
public interface DumbAware {
}
