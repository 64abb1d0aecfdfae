/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import javax.swing.JComponent;

/** The settings form of a project generator. */
public interface ProjectGeneratorPeer<T> {
    interface SettingsListener {
        void stateChanged(boolean validSettings);
    }

    JComponent getComponent(TextFieldWithBrowseButton locationField, Runnable checkValid);

    void buildUI(SettingsStep settingsStep);

    T getSettings();

    ValidationInfo validate();

    boolean isBackgroundJobRunning();

    default void addSettingsListener(SettingsListener listener) {
    }
}
