/*
 * Builds the editor form for a TSX test run configuration and converts between its Swing fields
 * and plain values, which the caller copies to and from the stored options. The constructor adds
 * one vertically filling panel to the caller's FormBuilder. That panel holds an interpreter field,
 * a test-scope path with a browse button, a hidden test-name field, environment variables, and one
 * radio button per TestRunFilterType. The selected radio button is shared state: it sets the field
 * labels, whether the test-name field shows, and which files the browse dialog accepts. Language
 * and loader are fixed to TypeScript and TSX, and their setters ignore their input.
 */
package com.obriro.nodejs.test.tsx;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreterManager;
import com.obriro.nodejs.lang.JsLangBase;
import com.obriro.nodejs.lang.TsLanguage;
import com.obriro.nodejs.loader.Loader;
import com.obriro.nodejs.settings.ui.NodeJsInterpreterField;
import com.obriro.nodejs.utils.UiUtils;
import com.intellij.execution.configuration.EnvironmentVariablesComponent;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.components.BorderLayoutPanel;

import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Optional;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeJsTestRunConfigurationPanel {

    private final Project project;

    private NodeJsInterpreterField interpreterField;

    private ComboBox<JsLangBase> languageComboBox;

    private ComboBox<Loader> loaderComboBox;

    private EnvironmentVariablesComponent environmentVariables;

    private TextFieldWithBrowseButton testScopeField;

    private JLabel testScopeFieldLabel;

    private ButtonGroup testScopeGroup;

    private JLabel testNameFieldLabel;

    private JBTextField testNameField;

    /**
     * The first two flags allow both files and folders to be chosen. Whether each entry can be
     * picked is decided by isValidTestScopeTarget, using the radio selection at the moment the
     * dialog is browsing.
     */
    private final FileChooserDescriptor testScopeFileDescriptor = new FileChooserDescriptor(true, true, false, false, false, false) {
        @Override
        public boolean isFileSelectable(@NotNull VirtualFile file) {
            return isValidTestScopeTarget(file);
        }
    };

    public NodeJsTestRunConfigurationPanel(@NotNull FormBuilder builder, @NotNull Project project) {
        this.project = project;
        createUI(builder);
    }

    private void createUI(FormBuilder builder) {
        JComponent configurationPanel = createConfigurationPanel();
        builder.addComponentFillVertically(configurationPanel, 0);
    }

    private JComponent createConfigurationPanel() {
        FormBuilder configurationTab = FormBuilder.createFormBuilder();

        // Placing the form at the top of a border layout keeps it at its preferred height, even
        // though the outer builder fills the panel vertically.
        BorderLayoutPanel tabPanel = new BorderLayoutPanel();
        tabPanel.addToTop(configurationTab.getPanel());

        interpreterField = UiUtils.createAndInitInterpreterField(project);

        configurationTab.addLabeledComponent(
                NodeJsBundle.message("node.interpreter.label"), interpreterField);

        testScopeField = new TextFieldWithBrowseButton();
        testScopeField.addBrowseFolderListener(getProject(), testScopeFileDescriptor);
        testScopeFieldLabel = new JLabel(NodeJsBundle.message("test.settings.editor.configuration.testScopeFieldLabel"));
        configurationTab.addLabeledComponent(testScopeFieldLabel, testScopeField);

        // The name field is read-only and starts hidden. It only becomes visible for SUITE or
        // TEST, and it is only filled through setTestName.
        testNameField = new JBTextField();
        testNameField.setVisible(false);
        testNameField.setEditable(false);
        testNameFieldLabel = new JLabel(NodeJsBundle.message("test.settings.editor.configuration.testSuiteLabel"));
        testNameFieldLabel.setVisible(false);
        configurationTab.addLabeledComponent(testNameFieldLabel, testNameField);

        environmentVariables = new EnvironmentVariablesComponent();
        environmentVariables.setText("");
        configurationTab.addLabeledComponent(NodeJsBundle.message("test.settings.editor.configuration.environmentVariables"), environmentVariables);

        testScopeGroup = new ButtonGroup();
        // One row of five columns with 5-pixel gaps; buttons are added in the enum's declaration
        // order.
        JPanel radioButtonsPanel = new JPanel(new GridLayout(1, 5, 5, 5));
        for (TestRunFilterType target : TestRunFilterType.values()) {
            JRadioButton radioButton = new JRadioButton(target.getTitle());
            // The action command carries the enum name. getSelectedTestRunTarget and
            // setTestRunFilterType use it to map between buttons and TestRunFilterType values.
            radioButton.setActionCommand(target.name());
            testScopeGroup.add(radioButton);
            radioButtonsPanel.add(radioButton);
            if (target == TestRunFilterType.SUITE || target == TestRunFilterType.TEST) {
                // suite and test filters are not offered as choices
                radioButton.setVisible(false);
            }
            // A user click clears the name and the path, since a path picked for one filter may
            // not suit another, and then refreshes the labels. setSelected in setTestRunFilterType
            // does not fire this listener, so values loaded from settings are kept.
            radioButton.addActionListener(e -> {
                testNameField.setText("");
                testScopeField.setText("");
                updateTestScopeUI();
            });
        }

        BorderLayoutPanel testScopePanel = new BorderLayoutPanel();
        testScopePanel.addToCenter(radioButtonsPanel);
        configurationTab.addComponent(testScopePanel);

        return tabPanel;
    }

    private @NotNull String getText(@Nullable String text) {
        return text != null ? text : "";
    }


    /**
     * A null or empty name is ignored, and the field keeps whatever interpreter it already shows.
     */
    public void setInterpreter(String interpreterName) {
        if (StringUtil.isNotEmpty(interpreterName)) {
            NodeJsLocalInterpreter interpreter = NodeJsLocalInterpreterManager.getInstance()
                    .detectMostRelevant(interpreterName);
            interpreterField.setInterpreterRef(NodeJsInterpreterRef.create(interpreter));
        }
    }

    /**
     * Prefers the reference name of the resolved interpreter. If the field has no resolved
     * interpreter, it falls back to the name held by the interpreter reference.
     */
    public @NotNull String getInterpreter() {
        return Optional.ofNullable(interpreterField.getInterpreter())
                .map(NodeJsInterpreter::getReferenceName)
                .orElse(interpreterField.getInterpreterRef().getReferenceName());
    }

    public @NotNull String getLanguage() {
        return TsLanguage.INSTANCE.getId();
    }

    /**
     * Ignored because the language is fixed; getLanguage always reports TypeScript.
     */
    public void setLanguage(@Nullable String language) {
    }

    public @NotNull String getLoader() {
        return Loader.TSX.name();
    }

    public void setLoader(@Nullable String loader) {
    }

    public @NotNull TestRunFilterType getTestRunFilterType() {
        return getSelectedTestRunTarget();
    }

    public void setTestRunFilterType(@NotNull TestRunFilterType testRunFilterType) {
        // Selects the button whose action command equals the enum name. The labels are then
        // refreshed by an explicit call, because setSelected does not trigger the buttons' action
        // listeners.
        Enumeration<AbstractButton> elements = testScopeGroup.getElements();
        while (elements.hasMoreElements()) {
            AbstractButton button = elements.nextElement();
            button.setSelected(testRunFilterType.name().equals(button.getActionCommand()));
        }
        updateTestScopeUI();
    }

    public @NotNull String getTestScope() {
        return getText(testScopeField.getText());
    }

    /**
     * A null, empty or whitespace-only scope becomes the project base path. It becomes "" if the
     * project has no base path.
     */
    public void setTestScope(@Nullable String testScope) {
        String scope = getText(testScope);
        if (StringUtil.isEmptyOrSpaces(scope)) {
            scope = StringUtil.notNullize(project.getBasePath());
        }
        testScopeField.setText(scope);
        updateTestScopeUI();
    }

    /**
     * Despite the annotation, this never returns null, because getText turns a null into "".
     */
    public @Nullable String getTestName() {
        return getText(testNameField.getText());
    }

    public void setTestName(@Nullable String testName) {
        if (testName == null || testName.isEmpty()) {
            testNameField.setText("");
        } else {
            testNameField.setText(testName);
        }
    }

    /**
     * Folders can be picked for every filter except TEST_FILE. Files are rejected under DIRECTORY;
     * for the other filters a file is accepted only when its name ends in a listed suffix. For
     * example, under TEST_FILE "math.spec.ts" is accepted, while "math.ts" and any folder are not.
     */
    private boolean isValidTestScopeTarget(@NotNull VirtualFile file) {
        if (file.isDirectory()) {
            return getSelectedTestRunTarget() != TestRunFilterType.TEST_FILE;
        } else if (getSelectedTestRunTarget() == TestRunFilterType.DIRECTORY) {
            return false;
        }
        final String name = file.getName();
        return TEST_FILE_EXTENSIONS.stream().anyMatch(name::endsWith);
    }

    private TestRunFilterType getSelectedTestRunTarget() {
        ButtonModel selected = testScopeGroup.getSelection();
        // With no button selected, it falls back to DIRECTORY, the same default the options use.
        return selected != null ? TestRunFilterType.get(selected.getActionCommand()) : TestRunFilterType.DIRECTORY;
    }

    private void updateTestScopeUI() {
        TestRunFilterType testRunTarget = getSelectedTestRunTarget();
        testScopeFieldLabel.setText(getTestScopeFieldLabelText(testRunTarget));
        // SUITE and TEST have hidden buttons, so this name field only appears when one of them was
        // set through setTestRunFilterType.
        boolean isTestNameVisible = testRunTarget == TestRunFilterType.SUITE || testRunTarget == TestRunFilterType.TEST;
        testNameField.setVisible(isTestNameVisible);
        testNameFieldLabel.setVisible(isTestNameVisible);
        testNameFieldLabel.setText(getTestNameFieldLabelText(testRunTarget));
    }

    private String getTestNameFieldLabelText(TestRunFilterType target) {
        return switch (target) {
            case SUITE ->
                    NodeJsBundle.message("test.settings.editor.configuration.testSuiteLabel");
            case TEST ->
                    NodeJsBundle.message("test.settings.editor.configuration.testNameLabel");
            // Other filters get an empty label, and the label is hidden for them anyway.
            default -> "";
        };
    }

    private String getTestScopeFieldLabelText(TestRunFilterType target) {
        // The switch has no default branch, so any new TestRunFilterType constant needs a case
        // here.
        return switch (target) {
            case DIRECTORY ->
                    NodeJsBundle.message("test.settings.editor.configuration.directoryLabel");
            case SUITE, TEST, TEST_FILE ->
                    NodeJsBundle.message("test.settings.editor.configuration.testFileLabel");
        };
    }


    public void setEnvData(@NotNull EnvironmentVariablesData envData) {
        // The component is created with the panel, and this check is only a guard. getEnvData
        // falls back to the platform default in the same situation.
        if (environmentVariables != null) {
            environmentVariables.setEnvData(envData);
        }
    }

    public @NotNull EnvironmentVariablesData getEnvData() {
        return environmentVariables != null ?
                environmentVariables.getEnvData() :
                EnvironmentVariablesData.DEFAULT;
    }

    public Project getProject() {
        return project;
    }

    /**
     * Matched as name suffixes with endsWith, so only TypeScript test and spec files pass the file
     * chooser.
     */
    private static final Set<String> TEST_FILE_EXTENSIONS = Set.of(".test.ts", ".spec.ts");
}
