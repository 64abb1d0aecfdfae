/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboBox<T> extends JComboBox<T> {
    public ComboBox() {
    }

    public ComboBox(ComboBoxModel<T> model) {
        super(model);
    }

    @SuppressWarnings("unchecked")
    public T getItem() {
        return (T) getSelectedItem();
    }
}
