/*
 * A combo box with a browse button for choosing a Node.js interpreter reference, with a
 * placeholder ref selected at first. The item list is rebuilt lazily: a request adds a one-shot
 * popup listener, and the first time the popup opens the list is rebuilt from
 * NodeJsInterpreterRefList while the prior selection is kept. If the rebuild changes the
 * selection, it is restored and handleSelectedItemChange resolves the ref and notifies the
 * registered listeners. The field caches the last ref it reported so listeners hear only real
 * changes.
 */
package com.obriro.nodejs.settings.ui;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.NodeJsInterpreterChangeListener;
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef;
import com.obriro.nodejs.interpreter.NodeJsInterpreterRefList;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.ui.PopupMenuListenerAdapter;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.SwingHelper;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * NodeJSInterpreterField with interpreters combo-box that stores {@link NodeJsInterpreterRef}
 */
public class NodeJsInterpreterField extends NodeComponentPanel<ComboBox<NodeJsInterpreterRef>> {

    private static final Logger LOG = Logger.getInstance(NodeJsInterpreterField.class);

    private final Project project;
    private final KeyEventAwareComboBox<NodeJsInterpreterRef> keyEventAwareComboBox;
    private final DefaultComboBoxModel<NodeJsInterpreterRef> interpreterComboBoxModel;
    /**
     * A lock-free copy-on-write list, so listeners can be added while handleSelectedItemChange is
     * iterating over it.
     */
    private final List<NodeJsInterpreterChangeListener> interpreterChangeListeners = ContainerUtil.createLockFreeCopyOnWriteList();
    public static final NodeJsInterpreterRef NO_INTERPRETER_REF;
    /**
     * True while a popup listener is waiting to rebuild the list; it stops a second listener from
     * being added.
     */
    private final AtomicBoolean dropDownListUpdateRequested = new AtomicBoolean(false);
    /**
     * The last ref reported to listeners; handleSelectedItemChange compares against it.
     */
    private NodeJsInterpreterRef nodeJsInterpreterRef = NO_INTERPRETER_REF;

    public NodeJsInterpreterField(@NotNull Project project) {
        super(new KeyEventAwareComboBox<>());

        this.project = project;

        // The placeholder is both added and selected so getSelectedItem is non-null from the
        // start.
        this.interpreterComboBoxModel = new NodeJsInterpreterComboBoxModel();
        interpreterComboBoxModel.addElement(NO_INTERPRETER_REF);
        interpreterComboBoxModel.setSelectedItem(NO_INTERPRETER_REF);

        // getChildComponent returns the component passed to super, a KeyEventAwareComboBox, so
        // this cast always succeeds.
        this.keyEventAwareComboBox = (KeyEventAwareComboBox<NodeJsInterpreterRef>) getChildComponent();
        this.keyEventAwareComboBox.setModel(interpreterComboBoxModel);
        this.keyEventAwareComboBox.setRenderer(new NodeJsInterpreterRenderer(project, true));

        JTextField editorTextField = new JTextField();
        keyEventAwareComboBox.addItemListener(e -> handleSelectedItemChange());

        installBrowseButtonListener(editorTextField);
        // Only queues the rebuild; the list is filled when the popup first opens.
        requestDropDownListUpdate();
    }

    @NotNull
    public Project getProject() {
        return project;
    }

    /**
     * Listeners are called only when the selected ref differs by equals from the cached one. The
     * ref is resolved once and the same result goes to every listener, so they may receive null.
     */
    private void handleSelectedItemChange() {
        final var interpreterRef = getInterpreterRef();
        if (!nodeJsInterpreterRef.equals(interpreterRef)) {
            nodeJsInterpreterRef = interpreterRef;

            final var nodeJsInterpreter = interpreterRef.resolve(project);
            for (final var listener : interpreterChangeListeners) {
                listener.interpreterChanged(nodeJsInterpreter);
            }
        }
    }

    class InterpreterMenuListener extends PopupMenuListenerAdapter {
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            // The listener removes itself first, so each request rebuilds the list only once.
            // Clearing the flag afterwards lets a later request add a new listener.
            keyEventAwareComboBox.removePopupMenuListener(this);
            updateDropDownList();
            dropDownListUpdateRequested.set(false);
        }
    }

    /**
     * Always true here, so setInterpreterRef rejects every project ref and updateDropDownList
     * passes false to getAllAvailableAsRefs.
     */
    public boolean isDefaultProjectInterpreterField() {
        return true;
    }

    public void addChangeListener(@NotNull NodeJsInterpreterChangeListener listener) {
        interpreterChangeListeners.add(listener);
    }

    public void setInterpreterRef(@NotNull NodeJsInterpreterRef ref) {
        if (isDefaultProjectInterpreterField() && ref.isProjectRef()) {
            throw new IllegalStateException("Project default interpreter field cannot be set to '" + ref + "' value");
        }
        // The selection is set on the model directly; this method does not notify the change
        // listeners itself.
        interpreterComboBoxModel.setSelectedItem(ref);
    }

    public @NotNull NodeJsInterpreterRef getInterpreterRef() {
        var selectedItem = keyEventAwareComboBox.getSelectedItem();
        // A null selection is logged and replaced with the placeholder, so callers never get null.
        if (selectedItem == null) {
            LOG.warn("No interpreter ref");
            selectedItem = NO_INTERPRETER_REF;
        }
        return selectedItem;
    }

    public @Nullable NodeJsInterpreter getInterpreter() {
        return getInterpreterRef().resolve(project);
    }

    public static @NlsContexts.Label @NotNull String getLabelTextForComponent() {
        return NodeJsBundle.message("node.interpreter.label");
    }

    @Override
    protected String getHintText() {
        // A non-null hint, so the chooser always gets a description for this field.
        return "";
    }

    @Override
    protected void addBrowseFolderListener(FileChooserDescriptor fileChooserDescriptor) {
        // Uses the project and an accessor that maps chosen text to a ref.
        super.addBrowseFolderListener(this.project, fileChooserDescriptor, new NodeInterpreterComboBoxTextComponentAccessor());
    }

    private void requestDropDownListUpdate() {
        // A request already pending means a listener is waiting, so adding another would rebuild
        // the list twice.
        if (dropDownListUpdateRequested.get()) return;

        dropDownListUpdateRequested.set(true);
        keyEventAwareComboBox.addPopupMenuListener(new InterpreterMenuListener());
    }

    private void updateDropDownList() {
        NodeJsInterpreterRefList nodeJsInterpreterRefList = createInterpreterRefList();

        // Holds the ref selected before the rebuild; it is added to the list if missing so
        // updating the items cannot drop it.
        final var selectedRef = getInterpreterRef();
        nodeJsInterpreterRefList.addIfMissing(selectedRef);

        final var allAvailableAsRefs = nodeJsInterpreterRefList.getAllAvailableAsRefs(!isDefaultProjectInterpreterField());

        // The items are replaced with item-state events turned off, so the combo box does not
        // announce a selection change while the list is being swapped.
        keyEventAwareComboBox.doWithItemStateChangedEventsDisabled(
                () -> SwingHelper.updateItems(keyEventAwareComboBox, allAvailableAsRefs, null)
        );

        // If the rebuild kept the prior selection there is nothing to do; otherwise it is restored
        // and handleSelectedItemChange notifies listeners if the ref differs from the cached one.
        if (Objects.equals(keyEventAwareComboBox.getSelectedItem(), selectedRef)) return;

        LOG.warn("Actual selected item:" + keyEventAwareComboBox.getSelectedItem() + ", expected: " + selectedRef);
        keyEventAwareComboBox.setSelectedItem(selectedRef);
        handleSelectedItemChange();
    }

    @NotNull
    private NodeJsInterpreterRefList createInterpreterRefList() {
        return NodeJsInterpreterRefList.create(NodeJsInterpreterRefList.getTypes());
    }

    static {
        NO_INTERPRETER_REF = NodeJsInterpreterRef.create("");
    }

    public static class NodeJsInterpreterComboBoxModel extends DefaultComboBoxModel<NodeJsInterpreterRef> {
        NodeJsInterpreterComboBoxModel() {}

        /**
         * Compares by identity, not equals, so only the exact selected instance fires the event.
         * The range -1 to -1 names no list row, so the event refers to the shown selection rather
         * than any item.
         */
        public void repaintSelectedElementIfMatches(@NotNull NodeJsInterpreterRef nodeJsInterpreterRef) {
            if (getSelectedItem() == nodeJsInterpreterRef) {
                fireContentsChanged(this, -1, -1);
            }
        }
    }

    private static class NodeInterpreterComboBoxTextComponentAccessor implements TextComponentAccessor<ComboBox<NodeJsInterpreterRef>> {
        @Override
        public String getText(ComboBox<NodeJsInterpreterRef> nodeJsInterpreterRefComboBox) {
            // A combo box with no item gives back an empty string instead of null.
            final var selectedItem = nodeJsInterpreterRefComboBox.getItem();
            if (selectedItem != null) {
                return selectedItem.getReferenceName();
            }
            return "";
        }

        @Override
        public void setText(ComboBox<NodeJsInterpreterRef> nodeJsInterpreterRefComboBox, @NotNull String text) {
            // Each call wraps the text in a new ref and selects it on the model.
            nodeJsInterpreterRefComboBox.getModel().setSelectedItem(NodeJsInterpreterRef.create(text));
        }
    }
}
