/*
 * Builds and backs the Swing form of a Jest run configuration: a Node interpreter picker, a
 * test-scope path field with a filtered browse dialog, a read-only test-name field, environment
 * variables and a row of radio buttons with one per TestRunFilterType. The selected radio button
 * is the shared state. It sets the scope label text, decides whether the test-name row is shown,
 * and decides which files the browse dialog lets the user pick. All component fields are assigned
 * while the constructor runs, and the getters and setters copy values between stored settings and
 * those components.
 */
package com.obriro.nodejs.test.jest;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreterManager;
import com.obriro.nodejs.lang.JsLangBase;
import com.obriro.nodejs.lang.TsLanguage;
import com.obriro.nodejs.settings.ui.NodeJsInterpreterField;
import com.obriro.nodejs.test.tsx.TestRunFilterType;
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

public class JestTestRunConfigurationPanel {
    @NotNull
    private final Project project;
    private NodeJsInterpreterField interpreterField;
    private ComboBox<JsLangBase> languageComboBox;
    private EnvironmentVariablesComponent environmentVariables;
    private TextFieldWithBrowseButton testScopeField;
    private JLabel testScopeFieldLabel;
    private ButtonGroup testScopeGroup;
    private JLabel testNameFieldLabel;
    private JBTextField testNameField;

    /**
     * Lets the user pick a single file or folder, with no jars and no multi-select.
     * isFileSelectable defers to isValidTestScopeTarget, so what may be picked depends on the
     * radio button selected while the dialog is open.
     */
    private final FileChooserDescriptor testScopeFileDescriptor =
            new FileChooserDescriptor(true, true, false, false,
                    false, false) {
                @Override
                public boolean isFileSelectable(@NotNull VirtualFile file) {
                    return isValidTestScopeTarget(file);
                }
            };

    /**
     * Matched with endsWith on the file name, so "app.spec.tsx" counts as a test file while
     * "app.tsx" and "app.test.mjs" do not.
     */
    private static final Set<String> TEST_FILE_EXTENSIONS =
            Set.of(".test.js", ".test.ts", ".test.jsx", ".test.tsx",
                    ".spec.js", ".spec.ts", ".spec.jsx", ".spec.tsx");

    /**
     * The form is added into the caller's builder, and every component field is created here
     * before any getter or setter can be used.
     */
    public JestTestRunConfigurationPanel(@NotNull FormBuilder builder, @NotNull Project project) {
        this.project = project;
        createUI(builder);
    }

    private void createUI(FormBuilder builder) {
        JComponent configurationPanel = createConfigurationPanel();
        // The zero is the top inset; filling vertically lets this panel take the remaining height
        // of the caller's form.
        builder.addComponentFillVertically(configurationPanel, 0);
    }
    //<editor-fold desc="Creating UI">

    private JComponent createConfigurationPanel() {
        FormBuilder configurationTab = FormBuilder.createFormBuilder();
        BorderLayoutPanel tabPanel = new BorderLayoutPanel();
        // Placing the form at the top of a BorderLayoutPanel keeps its rows at their preferred
        // height instead of stretching them.
        tabPanel.addToTop(configurationTab.getPanel());

        //Node interpreter field
        interpreterField = UiUtils.createAndInitInterpreterField(project);
        configurationTab.addLabeledComponent(NodeJsBundle.message("node.interpreter.label"), interpreterField);

        //Test scope field
        testScopeField = new TextFieldWithBrowseButton();
        // The browse dialog uses the filtering descriptor above and writes the chosen path back
        // into this text field.
        testScopeField.addBrowseFolderListener(getProject(), testScopeFileDescriptor);
        testScopeFieldLabel =
                new JLabel(NodeJsBundle.message("jest.test.settings.editor.configuration.testScopeFieldLabel"));
        configurationTab.addLabeledComponent(testScopeFieldLabel, testScopeField);

        //test name, this fields is showed only when we select suite or test in scope field
        testNameField = new JBTextField();
        // The field is hidden and not editable, so its value only comes from setTestName.
        // updateTestScopeUI shows it for SUITE or TEST.
        testNameField.setVisible(false);
        testNameField.setEditable(false);

        testNameFieldLabel =
                new JLabel(NodeJsBundle.message("jest.test.settings.editor.configuration.testSuiteLabel"));
        testNameFieldLabel.setVisible(false);
        configurationTab.addLabeledComponent(testNameFieldLabel, testNameField);

        //Environment variables
        environmentVariables = new EnvironmentVariablesComponent();
        environmentVariables.setText("");
        configurationTab.addLabeledComponent(NodeJsBundle.message("jest.test.settings.editor.configuration" +
                ".environmentVariables"), environmentVariables);

        testScopeGroup = new ButtonGroup();
        // The layout is one row of five columns with 5-pixel gaps, and the loop below adds one
        // button per enum constant.
        JPanel radioButtonsPanel = new JPanel(new GridLayout(1, 5, 5, 5));
        for (TestRunFilterType target : TestRunFilterType.values()) {
            JRadioButton radioButton = new JRadioButton(target.getTitle());
            // The enum name serves as the action command, which getSelectedTestRunTarget and
            // setTestRunFilterType use to map a button back to its constant.
            radioButton.setActionCommand(target.name());
            testScopeGroup.add(radioButton);
            radioButtonsPanel.add(radioButton);

            // The SUITE and TEST buttons stay hidden, so a user can only click the other modes.
            // Those two can only be selected through setTestRunFilterType.
            if (target == TestRunFilterType.SUITE || target == TestRunFilterType.TEST) {
                radioButton.setVisible(false);
            }

            // A click clears both the scope and the test name, because a path that suits one mode
            // may not suit another. For example, a directory is not selectable in TEST_FILE mode.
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
    //</editor-fold>

    @NotNull
    private String getText(@Nullable String text) {
        return (text != null ? text : "");
    }

    //<editor-fold desc="Getters/Setters">
    public void setInterpreter(String interpreterName) {
        // A null or empty name leaves the field on its current interpreter.
        if (StringUtil.isNotEmpty(interpreterName)) {
            NodeJsLocalInterpreter interpreter =
                    NodeJsLocalInterpreterManager.getInstance().detectMostRelevant(interpreterName);
            interpreterField.setInterpreterRef(NodeJsInterpreterRef.create(interpreter));
        }
    }

    @NotNull
    public String getInterpreter() {
        // Uses the reference name of the resolved interpreter, and falls back to the field's
        // stored reference name when getInterpreter returns null.
        return Optional.ofNullable(interpreterField.getInterpreter())
                .map(NodeJsInterpreter::getReferenceName)
                .orElse(interpreterField.getInterpreterRef().getReferenceName());
    }

    @NotNull
    public String getLanguage() {
        // Always reports the TypeScript language id, whatever was passed to setLanguage.
        return TsLanguage.INSTANCE.getId();
    }

    public void setLanguage(@Nullable String language) {
    }

    @NotNull
    public TestRunFilterType getTestRunFilterType() {
        return getSelectedTestRunTarget();
    }

    public void setTestRunFilterType(@NotNull TestRunFilterType testRunFilterType) {
        Enumeration<AbstractButton> elements = testScopeGroup.getElements();
        while (elements.hasMoreElements()) {
            AbstractButton button = elements.nextElement();
            // Selects the button whose action command equals the enum name, including a hidden
            // SUITE or TEST button. setSelected fires no action event, so unlike a click this
            // keeps the current scope and test name.
            button.setSelected(testRunFilterType.name().equals(button.getActionCommand()));
        }
        // The labels and test-name visibility are refreshed here by hand, because the only
        // listeners are action listeners, and those do not react to programmatic selection.
        updateTestScopeUI();
    }

    @NotNull
    public String getTestScope() {
        return getText(testScopeField.getText());
    }

    public void setTestScope(@Nullable String testScope) {
        testScope = getText(testScope);
        // A null, empty or blank scope falls back to the project base path, or to an empty string
        // when the project has none.
        if (StringUtil.isEmptyOrSpaces(testScope)) {
            testScope = StringUtil.notNullize(project.getBasePath());
        }
        testScopeField.setText(testScope);
        updateTestScopeUI();
    }

    @Nullable
    public String getTestName() {
        return getText(testNameField.getText());
    }

    public void setTestName(@Nullable String testName) {
        if (testName == null || testName.isEmpty()) {
            testNameField.setText("");
        } else {
            testNameField.setText(testName);
        }
    }

    private boolean isValidTestScopeTarget(@NotNull VirtualFile file) {
        // Folders are allowed in every mode except TEST_FILE, so SUITE and TEST can target either
        // a folder or a test file.
        if (file.isDirectory()) {
            return getSelectedTestRunTarget() != TestRunFilterType.TEST_FILE;
        }

        if (getSelectedTestRunTarget() == TestRunFilterType.DIRECTORY) {
            return false;
        }
        String name = file.getName();
        // In the remaining modes a file needs a test suffix: with TEST_FILE selected,
        // "login.test.ts" is selectable and "login.ts" is not.
        return TEST_FILE_EXTENSIONS.stream().anyMatch(name::endsWith);
    }

    private TestRunFilterType getSelectedTestRunTarget() {
        ButtonModel selected = testScopeGroup.getSelection();
        // No button is selected until a click or setTestRunFilterType selects one, and that state
        // is read as DIRECTORY.
        return (selected != null)
                ? TestRunFilterType.get(selected.getActionCommand())
                : TestRunFilterType.DIRECTORY;
    }

    private void updateTestScopeUI() {
        TestRunFilterType testRunTarget = getSelectedTestRunTarget();
        testScopeFieldLabel.setText(getTestScopeFieldLabelText(testRunTarget));
        // The test-name row appears only when a suite or a single test is targeted. Its label text
        // is still updated while the row is hidden.
        boolean show = (testRunTarget == TestRunFilterType.SUITE || testRunTarget == TestRunFilterType.TEST);
        testNameField.setVisible(show);
        testNameFieldLabel.setVisible(show);
        testNameFieldLabel.setText(getTestNameFieldLabelText(testRunTarget));
    }

    private String getTestNameFieldLabelText(TestRunFilterType target) {
        return switch (target) {
            case SUITE -> NodeJsBundle.message("jest.test.settings.editor.configuration.testSuiteLabel");
            case TEST -> NodeJsBundle.message("jest.test.settings.editor.configuration.testNameLabel");
            default -> "";
        };
    }

    private String getTestScopeFieldLabelText(TestRunFilterType target) {
        // The switch has no default, so it compiles only while these cases cover every enum
        // constant. SUITE and TEST reuse the directory label.
        return switch (target) {
            case DIRECTORY, SUITE, TEST -> NodeJsBundle.message("jest.test.settings.editor.configuration" +
                    ".directoryLabel");
            case TEST_FILE -> NodeJsBundle.message("jest.test.settings.editor.configuration.testFileLabel");
        };
    }

    public void setEnvData(@NotNull EnvironmentVariablesData envData) {
        // If the component does not exist, the data is dropped and getEnvData reports
        // EnvironmentVariablesData.DEFAULT.
        if (environmentVariables != null) {
            environmentVariables.setEnvData(envData);
        }
    }

    @NotNull
    public EnvironmentVariablesData getEnvData() {
        return environmentVariables != null ? environmentVariables.getEnvData()
                : EnvironmentVariablesData.DEFAULT;
    }

    public Project getProject() {
        return project;
    }
    //</editor-fold>
}
