/*
 * Supplies two project templates, a JavaScript/TypeScript web project generator and an npm package
 * generator, under the inherited JavaScript group, building a new array on each call.
 */
package com.obriro.nodejs.templates;

import com.obriro.nodejs.wizard.generator.JsTsWebProjectGenerator;
import com.obriro.nodejs.wizard.generator.NpmPackageProjectGenerator;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.platform.ProjectTemplate;

public class NodeJsTemplatesFactory extends JavaScriptProjectTemplatesFactoryBase {
    @Override
    public ProjectTemplate[] createTemplates(WizardContext wizardContext) {
        return new ProjectTemplate[]{new JsTsWebProjectGenerator(), new NpmPackageProjectGenerator()};
    }
}
