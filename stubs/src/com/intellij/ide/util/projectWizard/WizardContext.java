/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.project.Project;

/** The state of one new-project wizard run. */
public class WizardContext {
    private final Project project;

    public WizardContext(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }
}
