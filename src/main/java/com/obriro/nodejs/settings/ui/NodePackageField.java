/*
 * Builds an editable package-selection combo box tied to a Node.js interpreter. The combo and its
 * NodePackageEditor share one DefaultComboBoxModel, and NodePackageRenderer draws the entries. The
 * selection is read through the editor's getItem, so typed text counts as the selection. It is
 * resolved against the field's interpreter, falling back to the project interpreter from
 * NodeJsInterpreterManager. Registered consumers are notified through
 * triggerItemSelectedListeners, which doWithItemSelectedListenersDisabled mutes while a runnable
 * runs. PackageItemListener and PackagePopupMenuListener are handed this field when the field is
 * built.
 */
package com.obriro.nodejs.settings.ui;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageDescriptor;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.boilerplate.npm.NodePackageRefResolver;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.NodeJsInterpreterManager;
import com.obriro.nodejs.settings.PackageItemListener;
import com.obriro.nodejs.settings.PackagePopupMenuListener;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.util.Consumer;
import com.intellij.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodePackageField extends NodeComponentPanel<ComboBox<NodePackageRef>> {

    private final Project project;
    private final NodePackageDescriptor nodePackageDescriptor;
    private final NodeJsInterpreter nodeJsInterpreter;

    private final KeyEventAwareComboBox<NodePackageRef> keyEventAwareComboBox;

    private final DefaultComboBoxModel<NodePackageRef> comboBoxModel;

    private final NodePackageEditor nodePackageEditor;

    private final List<Consumer<NodePackage>> packageSelectionListeners;

    private final NodePackageRefResolver packageRefResolver;

    /**
     * Gates triggerItemSelectedListeners. It is true by default and cleared only for the duration
     * of doWithItemSelectedListenersDisabled.
     */
    private final AtomicBoolean itemSelectedListenersEnabled = new AtomicBoolean(true);

    public NodePackageField(
            @NotNull final NodeJsInterpreterField nodeJsInterpreterField,
            @NotNull final NodePackageDescriptor nodePackageDescriptor
    ) {
        // The project and interpreter are read from the interpreter field once and stored in final
        // fields.
        this(
                nodeJsInterpreterField.getProject(),
                nodePackageDescriptor,
                nodeJsInterpreterField.getInterpreter()
        );
    }

    private NodePackageField(
            @NotNull final Project project,
            @NotNull final NodePackageDescriptor nodePackageDescriptor,
            @Nullable final NodeJsInterpreter nodeJsInterpreter
    ) {
        this(
                project,
                nodePackageDescriptor,
                nodeJsInterpreter,
                new NodePackageRefResolver()
        );
    }

    private NodePackageField(
            @NotNull final Project project,
            @NotNull final NodePackageDescriptor nodePackageDescriptor,
            @Nullable final NodeJsInterpreter nodeJsInterpreter,
            @NotNull final NodePackageRefResolver nodePackageRefResolver
    ) {
        // The superclass receives a fresh KeyEventAwareComboBox, which is fetched back through
        // getChildComponent further down.
        super(new KeyEventAwareComboBox<>());
        packageSelectionListeners = new ArrayList<>();
        this.project = project;
        this.nodePackageDescriptor = nodePackageDescriptor;
        this.nodeJsInterpreter = nodeJsInterpreter;

        comboBoxModel = new DefaultComboBoxModel<>();
        packageRefResolver = nodePackageRefResolver;
        // The editor gets the same model so that its getItem can compare the typed text with the
        // model's selection and entries.
        nodePackageEditor = new NodePackageEditor(
                project,
                comboBoxModel,
                nodePackageDescriptor,
                packageRefResolver,
                nodeJsInterpreter
        );
        // This cast holds because the component handed to the super constructor above is a
        // KeyEventAwareComboBox.
        keyEventAwareComboBox = (KeyEventAwareComboBox<NodePackageRef>) getChildComponent();
        keyEventAwareComboBox.setModel(comboBoxModel);
        keyEventAwareComboBox.setRenderer(
                new NodePackageRenderer(
                        nodePackageRefResolver,
                        nodeJsInterpreter
                )
        );
        // The combo must be editable for the custom editor and its text field to be used.
        keyEventAwareComboBox.setEditable(true);
        keyEventAwareComboBox.setEditor(nodePackageEditor);

        final JTextField editorTextField = nodePackageEditor.getTextField();
        installBrowseButtonListener(editorTextField);
        installListeners(nodeJsInterpreter);
    }

    public void doWithItemSelectedListenersDisabled(Runnable runnable) {
        // The flag is restored in finally, so an exception thrown by the runnable does not leave
        // notifications disabled.
        itemSelectedListenersEnabled.set(false);
        try {
            runnable.run();
        } finally {
            itemSelectedListenersEnabled.set(true);
        }
    }

    public void triggerItemSelectedListeners() {
        // Nothing happens while notifications are disabled or no consumer is registered. Otherwise
        // the selection is resolved once, and the same package, possibly null, goes to each
        // consumer in registration order.
        if (itemSelectedListenersEnabled.get()) {
            if (packageSelectionListeners.isEmpty()) {
                return;
            }
            NodePackage selected = getSelected();
            packageSelectionListeners.forEach(nodePackageConsumer -> {
                nodePackageConsumer.consume(selected);
            });
        }
    }

    public void addSelectionListener(@NotNull Consumer<NodePackage> listener) {
        packageSelectionListeners.add(listener);
    }

    public void addAll(@NotNull Collection<NodePackageRef> nodePackageRefs) {
        comboBoxModel.addAll(nodePackageRefs);
    }

    public void setSelectedRef(@NotNull NodePackageRef nodePackageRef) {
        comboBoxModel.setSelectedItem(nodePackageRef);
    }

    @Nullable
    public NodePackage getSelected() {
        // Both resolve calls always run, because arguments are evaluated eagerly. The result from
        // the field's interpreter wins, then the one from the project interpreter; it is null when
        // neither resolves.
        return ObjectUtils.chooseNotNull(
                packageRefResolver.resolve(getSelectedRef(), nodeJsInterpreter),
                packageRefResolver.resolve(
                        getSelectedRef(),
                        NodeJsInterpreterManager.getInstance(project).getInterpreter()
                )
        );
    }

    @NotNull
    public NodePackageRef getSelectedRef() {
        // Delegating to the editor means text that was typed but not picked from the list still
        // produces a ref.
        return nodePackageEditor.getItem();
    }

    private void installListeners(
            @Nullable final NodeJsInterpreter nodeJsInterpreter
    ) {
        keyEventAwareComboBox.addItemListener(new PackageItemListener(this));
        keyEventAwareComboBox.addPopupMenuListener(new PackagePopupMenuListener(this, nodeJsInterpreter));
    }

    @Override
    protected String getHintText() {
        return nodePackageEditor.getHintText();
    }

    @Override
    protected void addBrowseFolderListener(final FileChooserDescriptor descriptor) {
        // The editor's accessor lets the browse dialog read the resolved package path and write
        // the chosen folder back as a ref.
        super.addBrowseFolderListener(project, descriptor, nodePackageEditor.getTextComponentAccessor());
    }

    public Project getProject() {
        return project;
    }

    public NodePackageDescriptor getNodePackageDescriptor() {
        return nodePackageDescriptor;
    }

    public KeyEventAwareComboBox<NodePackageRef> getKeyEventAwareComboBox() {
        return keyEventAwareComboBox;
    }

    public NodePackageRefResolver getPackageRefResolver() {
        return packageRefResolver;
    }
}
