/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.options;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/** Several named editors of the same settings, shown as tabs. */
public class SettingsEditorGroup<T> extends SettingsEditor<T> {
    private final List<String> names = new ArrayList<>();
    private final List<SettingsEditor<T>> editors = new ArrayList<>();

    public void addEditor(String name, SettingsEditor<T> editor) {
        names.add(name);
        editors.add(editor);
    }

    @Override
    protected void resetEditorFrom(T t) {
        for (SettingsEditor<T> editor : editors) editor.resetFrom(t);
    }

    @Override
    protected void applyEditorTo(T t) throws ConfigurationException {
        for (SettingsEditor<T> editor : editors) editor.applyTo(t);
    }

    /**
     * This stub builds the tabs itself and fans reset, apply and dispose out to each editor; the
     * platform's group throws from createEditor instead.
     */
    @Override
    protected JComponent createEditor() {
        if (editors.size() == 1) return editors.get(0).getComponent();
        JTabbedPane tabs = new JTabbedPane();
        for (int i = 0; i < editors.size(); i++) tabs.addTab(names.get(i), editors.get(i).getComponent());
        return tabs;
    }

    @Override
    protected void disposeEditor() {
        for (SettingsEditor<T> editor : editors) editor.dispose();
    }
}
