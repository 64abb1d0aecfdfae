/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.wizard;

/** One step of the new-project wizard. */
public interface NewProjectWizardStep {
}
