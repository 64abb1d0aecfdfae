/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.options;

import javax.swing.JComponent;

/** Editor of settings of type S: a Swing component filled from and written back to the settings. */
public abstract class SettingsEditor<S> {
    private JComponent component;

    protected abstract void resetEditorFrom(S s);

    protected abstract void applyEditorTo(S s) throws ConfigurationException;

    protected abstract JComponent createEditor();

    public final JComponent getComponent() {
        if (component == null) component = createEditor();
        return component;
    }

    public final void resetFrom(S s) {
        getComponent();
        resetEditorFrom(s);
    }

    public final void applyTo(S s) throws ConfigurationException {
        getComponent();
        applyEditorTo(s);
    }

    protected void disposeEditor() {
    }

    public void dispose() {
        disposeEditor();
    }
}
