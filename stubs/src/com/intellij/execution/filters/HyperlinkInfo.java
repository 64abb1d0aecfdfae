/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

/** The target of a console link. */
public interface HyperlinkInfo {
    void navigate(Project project);
}
