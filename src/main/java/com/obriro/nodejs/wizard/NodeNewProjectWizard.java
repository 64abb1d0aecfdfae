/*
 * Registers the npm package generator with the platform's new-project wizard by wrapping it in a
 * web template wizard behind a builder adapter.
 */
package com.obriro.nodejs.wizard;

import com.obriro.nodejs.utils.NodePlatformUtils;
import com.obriro.nodejs.wizard.generator.NpmPackageProjectGenerator;
import com.intellij.ide.util.projectWizard.WebTemplateNewProjectWizard;
import com.intellij.ide.wizard.GeneratorNewProjectWizardBuilderAdapter;

/**
 * An entry point to the Node.js(NPM) new Project Wizard.
 */
public class NodeNewProjectWizard extends GeneratorNewProjectWizardBuilderAdapter {

    public NodeNewProjectWizard() {
        super(new WebTemplateNewProjectWizard(new NpmPackageProjectGenerator()));
    }

    @Override
    public int getWeight() {
        return 1620;
    }

    @Override
    public boolean isAvailable() {
        // The platform check runs first, and the inherited availability is consulted only when
        // that check passes.
        return NodePlatformUtils.verified() && super.isAvailable();
    }
}
