/*
 * Tells the package field's selection listeners when a package is selected in its combo box.
 */
package com.obriro.nodejs.settings;

import com.obriro.nodejs.settings.ui.NodePackageField;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.jetbrains.annotations.NotNull;

public class PackageItemListener implements ItemListener {
    @NotNull private final NodePackageField field;

    public PackageItemListener(@NotNull NodePackageField field) {
        this.field = field;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            field.triggerItemSelectedListeners();
        }
    }
}
