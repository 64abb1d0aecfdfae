/*
 * Builds the Node.js run configuration form and exposes its values to the settings editor. The
 * constructor stores the project and then builds the interpreter, working directory and file rows
 * into the caller's FormBuilder. The accessors read and write those widgets, so they are only
 * usable once construction has finished. The installer configuration is a plain stored string with
 * no widget behind it.
 */
package com.obriro.nodejs.dap.settings.ui;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreterManager;
import com.obriro.nodejs.settings.ui.NodeJsInterpreterField;
import com.obriro.nodejs.utils.UiUtils;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.components.BorderLayoutPanel;

import java.util.Optional;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Run Configuration Panel
 */
public class NodeJsRunConfigurationPanel {

    private final Project project;

    private NodeJsInterpreterField interpreterField;

    private TextFieldWithBrowseButton workingDirectoryField;
    private TextFieldWithBrowseButton fileField;
    private String installerConfiguration;

    /**
     * The project must be assigned before createUI runs, because the browse listeners ask
     * getProject for it.
     */
    public NodeJsRunConfigurationPanel(@NotNull FormBuilder builder, @NotNull Project project) {
        this.project = project;
        createUI(builder);
    }

    /**
     * A null or empty path is ignored, so the current selection stays. Otherwise the manager picks
     * the best local interpreter for that path, and the field is pointed at a reference to it.
     */
    public void setInterpreter(String path) {
        if (StringUtil.isNotEmpty(path)) {
            final NodeJsLocalInterpreterManager manager = NodeJsLocalInterpreterManager.getInstance();
            final NodeJsLocalInterpreter interpreter = manager.detectMostRelevant(path);
            interpreterField.setInterpreterRef(NodeJsInterpreterRef.create(interpreter));
        }
    }

    /**
     * Prefers the reference name of the resolved interpreter and falls back to the name held by
     * the field's reference. The fallback argument of orElse is evaluated on every call, even when
     * an interpreter is present.
     */
    public @NotNull String getInterpreter() {
        return Optional.ofNullable(interpreterField.getInterpreter()).map(NodeJsInterpreter::getReferenceName).orElse(interpreterField.getInterpreterRef().getReferenceName());
    }

    public String getWorkingDirectory() {
        return workingDirectoryField.getText();
    }

    /**
     * A null directory is turned into an empty string, so passing null clears the field.
     */
    public void setWorkingDirectory(String workingDirectory) {
        workingDirectoryField.setText(getText(workingDirectory));
    }

    public String getFile() {
        return fileField.getText();
    }

    public void setFile(String file) {
        fileField.setText(getText(file));
    }

    private void createUI(FormBuilder builder) {
        JComponent configurationPanel = createConfigurationPanel();
        builder.addComponentFillVertically(configurationPanel, 0);
    }

    /**
     * The form is placed at the top of a BorderLayoutPanel, so its rows keep their preferred
     * height when the outer form stretches this component vertically. Browsing for the working
     * directory allows a single folder, and browsing for the file allows a single file.
     */
    private JComponent createConfigurationPanel() {
        FormBuilder configurationTab = FormBuilder.createFormBuilder();
        BorderLayoutPanel tabPanel = new BorderLayoutPanel();
        tabPanel.addToTop(configurationTab.getPanel());

        interpreterField = UiUtils.createAndInitInterpreterField(project);
        configurationTab.addLabeledComponent(NodeJsBundle.message("node.interpreter.label"), interpreterField);

        workingDirectoryField = new TextFieldWithBrowseButton();
        workingDirectoryField.addBrowseFolderListener(getProject(), FileChooserDescriptorFactory.singleDir());
        configurationTab.addLabeledComponent(NodeJsBundle.message("dap.settings.editor.configuration.cwd.field"), workingDirectoryField);

        fileField = new TextFieldWithBrowseButton();
        fileField.addBrowseFolderListener(getProject(), FileChooserDescriptorFactory.singleFile());
        configurationTab.addLabeledComponent(NodeJsBundle.message("dap.settings.editor.configuration.file.field"), fileField);
        return tabPanel;
    }


    private @NotNull String getText(@Nullable String text) {
        return text != null ? text : "";
    }


    public Project getProject() {
        return project;
    }

    public String getInstallerConfiguration() {
        return installerConfiguration;
    }

    public void setInstallerConfiguration(String installerConfiguration) {
        this.installerConfiguration = installerConfiguration;
    }
}
