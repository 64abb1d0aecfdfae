/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

/** A module: here the single one of each project, whose content root is the project folder. */
public interface Module {
    String getName();

    Project getProject();
}
