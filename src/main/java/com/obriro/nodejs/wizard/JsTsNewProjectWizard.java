/*
 * Makes the JavaScript/TypeScript web project generator available as an entry in the new-project
 * wizard. The id, name and icon all come from one generator instance. The template step built for
 * the wizard wraps that same instance. The entry is enabled only when the Node platform check
 * passes.
 */
package com.obriro.nodejs.wizard;

import com.obriro.nodejs.utils.NodePlatformUtils;
import com.obriro.nodejs.wizard.generator.JsTsWebProjectGenerator;
import com.intellij.ide.util.projectWizard.WebTemplateNewProjectWizardBase;
import com.intellij.ide.util.projectWizard.WebTemplateProjectWizardStep;
import com.intellij.ide.wizard.NewProjectWizardBaseStep;
import com.intellij.ide.wizard.NewProjectWizardStep;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class JsTsNewProjectWizard extends WebTemplateNewProjectWizardBase {
    /**
     * One generator per wizard object, shared by the template step and the id, name and icon
     * getters, so they always describe the same template.
     */
    private final JsTsWebProjectGenerator projectGenerator = new JsTsWebProjectGenerator();

    @NotNull
    @Override
    public NewProjectWizardStep createTemplateStep(@NotNull NewProjectWizardBaseStep parent) {
        return new WebTemplateProjectWizardStep(parent, projectGenerator);
    }

    @Override
    public @NotNull String getId() {
        return projectGenerator.getId();
    }

    @Override
    public @NotNull String getName() {
        return projectGenerator.getName();
    }

    @Override
    public @NotNull Icon getIcon() {
        return projectGenerator.getIcon();
    }

    @Override
    public boolean isEnabled() {
        return NodePlatformUtils.verified();
    }
}
