/*
 * A combo box whose selection-change handling can be switched off while a Runnable runs. It also
 * returns the selected item as T.
 */
package com.obriro.nodejs.settings.ui;

import com.intellij.openapi.ui.ComboBox;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KeyEventAwareComboBox <T> extends ComboBox<T> {
    private final AtomicBoolean itemStateChangedEventsAllowed = new AtomicBoolean(true);

    @Override
    @Nullable
    public T getSelectedItem() {
        Object item = super.getSelectedItem();
        return item == null ? null : (T) item;
    }

    @Override
    protected void selectedItemChanged() {
        // In Swing, selectedItemChanged is where JComboBox fires its ItemEvents. Skipping it means
        // item listeners hear nothing of changes made while the flag is false.
        if (itemStateChangedEventsAllowed.get()) {
            super.selectedItemChanged();
        }
    }

    public void doWithItemStateChangedEventsDisabled(@NotNull Runnable runnable) {
        itemStateChangedEventsAllowed.set(false);
        // The finally block turns events back on even if the runnable throws.
        try {
            runnable.run();
        } finally {
            itemStateChangedEventsAllowed.set(true);
        }
    }
}
