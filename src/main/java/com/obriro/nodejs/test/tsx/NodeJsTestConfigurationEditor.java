/*
 * Binds a NodeJsTestRunConfiguration to a form built with FormBuilder. resetEditorFrom copies the
 * stored settings into the panel, and applyEditorTo copies them back, then validates them and
 * derives the DAP launch parameters. On apply, the server id is taken from the DAPTemplateManager
 * template. The tsx executable must resolve from the chosen interpreter, and the working directory
 * must resolve to an existing VirtualFile; if either fails, a ConfigurationException rejects the
 * edit. Reset also registers the configuration as a DAP server when no definition exists for its
 * id.
 */
package com.obriro.nodejs.test.tsx;

import com.obriro.nodejs.dap.DAPAdapterManager;
import com.obriro.nodejs.dap.DAPUtils;
import com.obriro.nodejs.dap.definitions.DAPServerDefinition;
import com.obriro.nodejs.dap.descriptors.templates.DAPTemplate;
import com.obriro.nodejs.dap.descriptors.templates.DAPTemplateManager;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef;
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

public class NodeJsTestConfigurationEditor extends SettingsEditor<NodeJsTestRunConfiguration> {

    private final JPanel myPanel;
    @NotNull
    private final Project project;

    private final NodeJsTestRunConfigurationPanel configurationPanel;

    public NodeJsTestConfigurationEditor(@NotNull Project project) {
        super();
        this.project = project;

        FormBuilder builder = FormBuilder.createFormBuilder();
        // The builder is handed to the panel before builder.getPanel() is read below, so any rows
        // the panel adds to it end up inside myPanel.
        configurationPanel = new NodeJsTestRunConfigurationPanel(builder, project);

        myPanel = new JPanel(new BorderLayout());
        myPanel.add(builder.getPanel(), BorderLayout.CENTER);
    }

    @Override
    protected void resetEditorFrom(@NotNull NodeJsTestRunConfiguration runConfiguration) {
        final String serverId = runConfiguration.getServerId();

        final DAPAdapterManager dapAdapterManager = DAPAdapterManager.getInstance();
        final DAPServerDefinition<?> serverDefinition = dapAdapterManager.getDAPServerById(serverId);
        // An unknown or null server id means nothing is registered yet, so the configuration
        // itself is added to the adapter manager before its fields are shown.
        if (null == serverDefinition) {
            dapAdapterManager.addDAPServer(runConfiguration);
        }

        configurationPanel.setInterpreter(runConfiguration.getInterpreter());
        configurationPanel.setLanguage(runConfiguration.getLanguage());
        configurationPanel.setEnvData(runConfiguration.getEnvData());
        configurationPanel.setLoader(runConfiguration.getLoader());
        configurationPanel.setTestRunFilterType(runConfiguration.getTestRunFilterType());
        configurationPanel.setTestScope(runConfiguration.getTestScope());
        configurationPanel.setTestName(runConfiguration.getTestName());
    }

    @Override
    protected void applyEditorTo(@NotNull NodeJsTestRunConfiguration runConfiguration) throws ConfigurationException {
        final DAPTemplateManager templateManager = DAPTemplateManager.getInstance();
        final DAPTemplate template = templateManager.getTemplate();
        // The server id is overwritten from the current template on every apply, whatever id
        // resetEditorFrom read.
        runConfiguration.setServerId(template.getId());
        runConfiguration.setInterpreter(configurationPanel.getInterpreter());
        runConfiguration.setLanguage(configurationPanel.getLanguage());
        runConfiguration.setEnvData(configurationPanel.getEnvData());
        runConfiguration.setLoader(configurationPanel.getLoader());
        runConfiguration.setTestRunFilterType(configurationPanel.getTestRunFilterType());

        runConfiguration.setTestScope(configurationPanel.getTestScope());
        runConfiguration.setTestName(configurationPanel.getTestName());

        // Any interpreter string that cannot be resolved against the project gives a null
        // interpreter, which leads to a null tsx path and the exception below.
        final NodeJsInterpreter nodeInterpreter = NodeJsInterpreterRef.create(runConfiguration.getInterpreter()).resolveWithoutAliases(project);
        // The working directory is read from the configuration, not the panel; this editor never
        // sets it. A null directory gives a null projectDir, which is passed to tsx resolution and
        // later makes resolveTestScope throw.
        final VirtualFile projectDir = null == runConfiguration.getWorkingDirectory() ? null
                : VfsUtil.findFile(new File(runConfiguration.getWorkingDirectory()).toPath(), false);
        final String tsxExecutablePath = null == nodeInterpreter ? null : TsxPackageResolver.resolveTsxExecutablePath(nodeInterpreter, projectDir);
        if (null == tsxExecutablePath) {
            throw new ConfigurationException("tsx binary not found. Install tsx or configure the Node.js interpreter.");
        }

        final TestRunFilterType filterType = runConfiguration.getTestRunFilterType();
        final String resolvedTestScope = resolveTestScope(projectDir, filterType, runConfiguration.getTestScope());
        final String testName = runConfiguration.getTestName();

        // The resolved scope mask, filter type and test name are turned into a JSON string, which
        // is stored on the configuration.
        final String dapParamsJson = DAPUtils.generateTestRunDapParameters(
                resolvedTestScope,
                filterType,
                testName);
        runConfiguration.setDapParameters(dapParamsJson);
    }

    @Nullable
    private String resolveTestScope(@Nullable VirtualFile workingDirectory, TestRunFilterType testRunFilterType, @Nullable String testScope) throws ConfigurationException {
        if (null == workingDirectory) {
            throw new ConfigurationException("Working directory is not configured.");
        }

        final String resolvedTestScope = TestScopeResolver.resolve(workingDirectory, testScope);
        return TestScopeResolver.buildTestScopeMask(resolvedTestScope, testRunFilterType);
    }

    @NotNull
    @Override
    protected JComponent createEditor() {
        // Returns the single panel built in the constructor; each call hands back the same
        // instance.
        return myPanel;
    }

    @NotNull
    public Project getProject() {
        return project;
    }

}
