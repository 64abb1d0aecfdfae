/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.util.projectWizard;

import com.intellij.ide.wizard.NewProjectWizardBaseStep;
import com.intellij.ide.wizard.NewProjectWizardStep;

/** The wizard step that generates a project with a web template (the stand-in runs no wizard steps). */
public class WebTemplateProjectWizardStep<T> implements NewProjectWizardStep {
    public WebTemplateProjectWizardStep(NewProjectWizardBaseStep parent, WebProjectTemplate<T> template) {
    }
}
