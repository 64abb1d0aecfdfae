/*
 * Settings editor for Jest run configurations, backed by a JestTestRunConfigurationPanel built on
 * a FormBuilder form. resetEditorFrom copies the configuration's fields into the panel. It also
 * registers the configuration with DAPAdapterManager when its server id is unknown. applyEditorTo
 * copies the panel back and points the configuration at the bundled DAP template. It then rebuilds
 * the stored DAP parameters from the scope, filter type and test name it has just applied.
 */
package com.obriro.nodejs.test.jest;

import com.obriro.nodejs.dap.DAPAdapterManager;
import com.obriro.nodejs.dap.DAPUtils;
import com.obriro.nodejs.dap.definitions.DAPServerDefinition;
import com.obriro.nodejs.dap.descriptors.templates.DAPTemplate;
import com.obriro.nodejs.dap.descriptors.templates.DAPTemplateManager;
import com.obriro.nodejs.test.tsx.TestRunFilterType;
import com.obriro.nodejs.test.tsx.TestScopeResolver;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ui.FormBuilder;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JestTestConfigurationEditor extends SettingsEditor<JestTestRunConfiguration> {
    private final JPanel myPanel;
    @NotNull
    private final Project project;
    private final JestTestRunConfigurationPanel jestPanel;

    public JestTestConfigurationEditor(@NotNull Project project) {
        this.project = project;
        FormBuilder builder = FormBuilder.createFormBuilder();
        this.jestPanel = new JestTestRunConfigurationPanel(builder, project);
        this.myPanel = new JPanel(new BorderLayout());
        this.myPanel.add(builder.getPanel(), BorderLayout.CENTER);
    }

    @Override
    protected void resetEditorFrom(@NotNull JestTestRunConfiguration runConfiguration) {
        // If no DAP server is registered under the configuration's id, the configuration itself is
        // added, so a later lookup by that id can succeed.
        String serverId = runConfiguration.getServerId();
        DAPAdapterManager dapAdapterManager = DAPAdapterManager.getInstance();
        DAPServerDefinition<?> serverDefinition = dapAdapterManager.getDAPServerById(serverId);
        if (serverDefinition == null) {
            dapAdapterManager.addDAPServer(runConfiguration);
        }
        jestPanel.setInterpreter(runConfiguration.getInterpreter());
        jestPanel.setLanguage(runConfiguration.getLanguage());
        jestPanel.setEnvData(runConfiguration.getEnvData());
        jestPanel.setTestRunFilterType(runConfiguration.getTestRunFilterType());
        jestPanel.setTestScope(runConfiguration.getTestScope());
        jestPanel.setTestName(runConfiguration.getTestName());
    }

    @Override
    protected void applyEditorTo(@NotNull JestTestRunConfiguration runConfiguration)
            throws ConfigurationException {

        DAPTemplateManager templateManager = DAPTemplateManager.getInstance();
        DAPTemplate template = templateManager.getTemplate();
        // The server id is always overwritten with the current template's id, whatever id the
        // configuration held before.
        runConfiguration.setServerId(template.getId());
        runConfiguration.setInterpreter(jestPanel.getInterpreter());
        runConfiguration.setLanguage(jestPanel.getLanguage());
        runConfiguration.setEnvData(jestPanel.getEnvData());
        runConfiguration.setTestRunFilterType(jestPanel.getTestRunFilterType());
        runConfiguration.setTestScope(jestPanel.getTestScope());
        runConfiguration.setTestName(jestPanel.getTestName());

        // The working directory is read from the configuration, not the panel. With refresh set to
        // false, a folder the VFS does not yet know gives null here.
        final VirtualFile workingDirFile = runConfiguration.getWorkingDirectory() == null ? null
                : VfsUtil.findFile(new File(runConfiguration.getWorkingDirectory()).toPath(), false);

        // These values are read back after the setters above, so the generated parameters match
        // what was just applied.
        final TestRunFilterType testRunFilterType = runConfiguration.getTestRunFilterType();
        final var testScope = resolveTestScope(workingDirFile, runConfiguration.getTestScope());
        final var testName = runConfiguration.getTestName();
        final var dapParamsJson =
                DAPUtils.generateJestRunDapParameters(testScope, testRunFilterType, testName, null);
        // If the working directory is missing, the exception is raised before this line. The panel
        // values are by then already stored, but the DAP parameters keep their old value.
        runConfiguration.setDapParameters(dapParamsJson);
    }

    /**
     * A null directory becomes a ConfigurationException, so the editor reports the error instead
     * of generating parameters. Otherwise the scope is resolved against that directory by
     * TestScopeResolver.
     */
    @Nullable
    private String resolveTestScope(@Nullable VirtualFile workingDirFile,
                                    @Nullable String testScope) throws ConfigurationException {
        if (workingDirFile == null) throw new ConfigurationException("Working directory is not configured.");
        return TestScopeResolver.resolve(workingDirFile, testScope);
    }

    @NotNull
    protected JComponent createEditor() {
        return this.myPanel;
    }

    @NotNull
    public Project getProject() {
        return this.project;
    }
}
