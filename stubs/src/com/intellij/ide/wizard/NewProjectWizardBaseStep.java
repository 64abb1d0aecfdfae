/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.wizard;

/** The first wizard step: the new project's name and the directory it goes in. */
public class NewProjectWizardBaseStep implements NewProjectWizardStep {
}
