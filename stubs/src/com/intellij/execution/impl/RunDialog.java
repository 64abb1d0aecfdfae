/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.impl;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

/** Edits a configuration in its settings editor, shown in a modal OK/Cancel dialog. */
public final class RunDialog {
    private RunDialog() {
    }

    /** Returns true when the user confirmed and the editor's values were applied. */
    @SuppressWarnings("unchecked")
    public static boolean editConfiguration(Project project, RunnerAndConfigurationSettings settings, String title, Executor executor) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(title + ": no display to edit \"" + settings.getName() + "\"");
            return false;
        }
        RunConfiguration configuration = settings.getConfiguration();
        SettingsEditor<RunConfiguration> editor = (SettingsEditor<RunConfiguration>) configuration.getConfigurationEditor();
        editor.resetFrom(configuration);
        while (true) {
            int answer = JOptionPane.showConfirmDialog(null, editor.getComponent(), title + ": " + settings.getName(),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            if (answer != JOptionPane.OK_OPTION) {
                editor.dispose();
                return false;
            }
            try {
                editor.applyTo(configuration);
                editor.dispose();
                return true;
            } catch (ConfigurationException e) {
                JOptionPane.showMessageDialog(null, e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
