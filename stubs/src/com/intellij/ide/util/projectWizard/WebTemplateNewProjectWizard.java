/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.util.projectWizard;

import com.intellij.ide.wizard.NewProjectWizardBaseStep;
import com.intellij.ide.wizard.NewProjectWizardStep;
import javax.swing.Icon;

/** A new-project wizard entry for one web template. */
public class WebTemplateNewProjectWizard extends WebTemplateNewProjectWizardBase {
    private final WebProjectTemplate<?> template;

    public WebTemplateNewProjectWizard(WebProjectTemplate<?> template) {
        this.template = template;
    }

    @Override
    public NewProjectWizardStep createTemplateStep(NewProjectWizardBaseStep parent) {
        return new WebTemplateProjectWizardStep<>(parent, template);
    }

    @Override
    public String getId() {
        return template.getId();
    }

    @Override
    public String getName() {
        return template.getName();
    }

    @Override
    public Icon getIcon() {
        return template.getIcon();
    }
}
