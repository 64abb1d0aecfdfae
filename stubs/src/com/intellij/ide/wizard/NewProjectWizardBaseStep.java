/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.wizard;

/** The first wizard step: the new project's name and the directory it goes in. */
public class NewProjectWizardBaseStep implements NewProjectWizardStep {
    private final String name;
    private final String path;

    public NewProjectWizardBaseStep(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
