/*
 * Lists the available packages again each time the package combo box opens, so packages installed
 * since the field was made show up. The selected package stays selected (and listed) and the
 * selection listeners are not told, since the choice did not change.
 */
package com.obriro.nodejs.settings;

import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.settings.ui.KeyEventAwareComboBox;
import com.obriro.nodejs.settings.ui.NodePackageField;
import com.intellij.ui.PopupMenuListenerAdapter;
import com.intellij.util.ui.SwingHelper;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.PopupMenuEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PackagePopupMenuListener extends PopupMenuListenerAdapter {
    @NotNull private final NodePackageField field;
    @Nullable private final NodeJsInterpreter interpreter;

    public PackagePopupMenuListener(@NotNull NodePackageField field, @Nullable NodeJsInterpreter interpreter) {
        this.field = field;
        this.interpreter = interpreter;
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        List<NodePackageRef> refs = new ArrayList<>(
                field.getNodePackageDescriptor().listPackageRefs(field.getProject(), interpreter));
        NodePackageRef selected = field.getSelectedRef();
        if (!refs.contains(selected)) {
            refs.addFirst(selected);
        }
        KeyEventAwareComboBox<NodePackageRef> comboBox = field.getKeyEventAwareComboBox();
        field.doWithItemSelectedListenersDisabled(() -> comboBox.doWithItemStateChangedEventsDisabled(
                () -> SwingHelper.updateItems(comboBox, refs, selected)));
    }
}
