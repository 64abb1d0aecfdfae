/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.util.projectWizard;

import javax.swing.JComponent;

/** The wizard step a generator peer adds its fields to. */
public interface SettingsStep {
    void addSettingsField(String label, JComponent field);

    /** Null when the step has no project name/location. */
    ModuleNameLocationSettings getModuleNameLocationSettings();
}
