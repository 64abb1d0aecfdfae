/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.util.projectWizard;

import com.intellij.ide.wizard.GeneratorNewProjectWizard;
import com.intellij.ide.wizard.NewProjectWizardBaseStep;
import com.intellij.ide.wizard.NewProjectWizardStep;

/** A new-project wizard entry whose step comes from a web template. */
public abstract class WebTemplateNewProjectWizardBase implements GeneratorNewProjectWizard {
    public abstract NewProjectWizardStep createTemplateStep(NewProjectWizardBaseStep parent);
}
