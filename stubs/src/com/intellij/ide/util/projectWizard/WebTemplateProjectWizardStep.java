/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.util.projectWizard;

import com.intellij.ide.wizard.NewProjectWizardBaseStep;
import com.intellij.ide.wizard.NewProjectWizardStep;

/** The wizard step that generates a project with a web template. */
public class WebTemplateProjectWizardStep<T> implements NewProjectWizardStep {
    private final NewProjectWizardBaseStep parent;
    private final WebProjectTemplate<T> template;

    public WebTemplateProjectWizardStep(NewProjectWizardBaseStep parent, WebProjectTemplate<T> template) {
        this.parent = parent;
        this.template = template;
    }

    public NewProjectWizardBaseStep getParent() {
        return parent;
    }

    public WebProjectTemplate<T> getTemplate() {
        return template;
    }
}
