/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.actions;

import com.intellij.execution.Location;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** Where a run configuration is asked for: a PSI element of a project. */
public class ConfigurationContext {
    private final Location<PsiElement> location;

    public ConfigurationContext(PsiElement element) {
        this.location = element == null ? null : new Location<>(element.getProject(), element);
    }

    public Location<PsiElement> getLocation() {
        return location;
    }

    public PsiElement getPsiLocation() {
        return location == null ? null : location.getPsiElement();
    }

    public Project getProject() {
        return location == null ? null : location.getProject();
    }
}
