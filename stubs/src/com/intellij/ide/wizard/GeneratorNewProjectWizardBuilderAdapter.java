/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.wizard;

/** Registers a new-project wizard entry as a module builder. */
public class GeneratorNewProjectWizardBuilderAdapter {
    private final GeneratorNewProjectWizard wizard;

    public GeneratorNewProjectWizardBuilderAdapter(GeneratorNewProjectWizard wizard) {
        this.wizard = wizard;
    }

    public int getWeight() {
        return 0;
    }

    public boolean isAvailable() {
        return wizard.isEnabled();
    }
}
