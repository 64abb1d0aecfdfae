/*
 * Provides the editor for a combo box of node package references. It shows a ref's presentable
 * text in the editor's text field and turns typed text back into a ref. Typed text is matched
 * first against the model's selected item, then against the model's entries, and otherwise becomes
 * a new custom ref. update resolves the current ref against the interpreter, paints the text red
 * when it doesn't resolve to a valid package, and fills the details and version components. The
 * nested accessor lets a browse dialog read the resolved package path and write a chosen path back
 * as a ref.
 */
package com.obriro.nodejs.settings.ui;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageDescriptor;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.boilerplate.npm.NodePackageRefResolver;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.utils.UiUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.JBColor;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Color;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodePackageEditor extends NodeComboBoxEditor<NodePackageRef> {

    private final DefaultComboBoxModel<NodePackageRef> comboBoxModel;
    private final NodePackageDescriptor nodePackageDescriptor;
    private final NodePackageRefResolver nodePackageRefResolver;
    private final NodeJsInterpreter nodeJsInterpreter;

    /**
     * In getText, the accessor returns the resolved package's system-dependent path. It returns an
     * empty string when the editor item is not a NodePackageRef or cannot be resolved with the
     * given interpreter.
     */
    private record NodePackageComboBoxTextComponentAccessor(
            NodePackageDescriptor nodePackageDescriptor,
            NodePackageRefResolver nodePackageRefResolver,
            NodeJsInterpreter nodeJsInterpreter
    ) implements TextComponentAccessor<ComboBox<NodePackageRef>> {
        @Override
        public String getText(ComboBox<NodePackageRef> component) {
            final Object item = component.getEditor().getItem();
            if (item instanceof NodePackageRef packageRef) {
                final NodePackage pkg = nodePackageRefResolver.resolve(packageRef, nodeJsInterpreter);
                return pkg == null ? "" : pkg.getSystemDependentPath();
            }
            return "";
        }

        @Override
        public void setText(ComboBox<NodePackageRef> component, @NotNull String text) {
            component.getEditor().setItem(nodePackageDescriptor.createPackageRef(text));
        }
    }

    public NodePackageEditor(
            @NotNull final Project project,
            @NotNull final DefaultComboBoxModel<NodePackageRef> defaultComboBoxModel,
            @NotNull final NodePackageDescriptor nodePackageDescriptor,
            @NotNull final NodePackageRefResolver nodePackageRefResolver,
            @Nullable final NodeJsInterpreter nodeJsInterpreter
    ) {
        super(
                project,
                new NodePackageComboBoxTextComponentAccessor(
                        nodePackageDescriptor,
                        nodePackageRefResolver,
                        nodeJsInterpreter
                )
        );
        comboBoxModel = defaultComboBoxModel;
        this.nodeJsInterpreter = nodeJsInterpreter;
        this.nodePackageDescriptor = nodePackageDescriptor;
        this.nodePackageRefResolver = nodePackageRefResolver;

        // The empty-text hint is only installed when the descriptor lists at least one package
        // name, because getHintText returns null otherwise.
        String hintText = getHintText();
        if (hintText != null) {
            getTextField().getEmptyText().setText(hintText);
        }
    }

    @Override
    protected void update(@NotNull final Project project) {
        final NodePackageRef nodePackageRef = getItem();
        final NodePackage resolved = nodePackageRefResolver.resolve(nodePackageRef, nodeJsInterpreter);
        // The normal foreground is kept only for a ref that resolves to a valid package; an
        // unresolved ref or an invalid package turns the text red.
        final Color foreground = resolved != null && resolved.isValid() ? getTextField().getForeground() : JBColor.red;
        getTextField().setForeground(foreground);
        // Details are shown when the ref is unresolved, or when the resolved package has a
        // non-empty path and the ref is not constant.
        updateDetailsComponentVisibility(resolved == null || (!resolved.isEmptyPath() && !nodePackageRef.isConstant()));
        // These are the editor's own components, so no list, selection or index is passed (null,
        // false and -1).
        UiUtils.formatNodePackageComponents(
                getDetailsComp(),
                getVersionComp(),
                nodePackageRef,
                resolved,
                nodeJsInterpreter,
                null,
                false,
                -1
        );
    }

    @Nullable
    @NlsContexts.StatusText
    public String getHintText() {
        // Example: for names [a, b, c], the string "a, b" and then "c" go to the pkg1.or.pkg2
        // message. A single name is used as it is. An empty list returns null, so no hint is
        // shown.
        final List<String> packageNames = nodePackageDescriptor.getPackageNames();
        final String packages;
        if (packageNames.size() == 1) {
            packages = ContainerUtil.getFirstItem(packageNames);
        } else if (packageNames.size() > 1) {
            packages = NodeJsBundle.message(
                    "node.package.empty.hint.pkg1.or.pkg2",
                    StringUtil.join(packageNames.subList(0, packageNames.size() - 1), ", "),
                    ContainerUtil.getLastItem(packageNames)
            );
        } else {
            return null;
        }
        return NodeJsBundle.message("node.package.empty.hint", packages);
    }

    @Override
    public void setItem(Object anObject) {
        // Null and any object that is not a NodePackageRef show as empty text.
        NodePackageRef nodePackageRef = ObjectUtils.tryCast(anObject, NodePackageRef.class);
        String presentableText = nodePackageRef != null ? nodePackageRef.getPresentableText() : "";
        setText(presentableText);
    }

    @NotNull
    @Override
    public NodePackageRef getItem() {
        // The selected model item is returned unchanged when its trimmed presentable text equals
        // the trimmed field text, so an unedited selection keeps its identity.
        final Object editedItem = comboBoxModel.getSelectedItem();
        final String text = getTextField().getText().trim();
        if (editedItem instanceof NodePackageRef && ((NodePackageRef) editedItem).getPresentableText().trim().equals(text)) {
            return (NodePackageRef) editedItem;
        }
        // Otherwise the text, with a leading user-home marker expanded, becomes a ref. If the
        // model holds an equal entry (getIndexOf compares by equals), that instance is returned.
        // If not, a custom ref is returned without being added to the model.
        final NodePackageRef custom = nodePackageDescriptor.createPackageRef(FileUtil.expandUserHome(text));
        final int index = comboBoxModel.getIndexOf(custom);
        return index >= 0 ? comboBoxModel.getElementAt(index) : custom;
    }
}
