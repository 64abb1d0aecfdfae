/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util.ui;

import java.util.List;
import java.util.Objects;
import javax.swing.JComboBox;

public final class SwingHelper {
    private SwingHelper() {
    }

    /** Replaces the combo box items; keeps the selection when it is still listed, else selects newSelected (if given). */
    public static <T> void updateItems(JComboBox<T> comboBox, List<T> items, T newSelected) {
        Object selected = newSelected != null ? newSelected : comboBox.getSelectedItem();
        comboBox.removeAllItems();
        for (T item : items) comboBox.addItem(item);
        for (T item : items) {
            if (Objects.equals(item, selected)) {
                comboBox.setSelectedItem(item);
                return;
            }
        }
    }
}
