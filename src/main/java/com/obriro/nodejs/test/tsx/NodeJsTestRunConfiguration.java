/*
 * Run configuration for Node.js tests. Its settings live in a NodeJsTestRunConfigurationOptions
 * object, which the typed getters and setters read and write. getState chooses how to launch: the
 * default Run executor gets a TsxRunProfileState. Every other executor gets a DAPCommandLineState,
 * whose DAP parameters are recomputed from the current scope, filter type and test name, and whose
 * descriptor comes from the server registered under the stored id. canRun and getDebugExecutor use
 * the same DAPAdapterManager registry to decide what can launch.
 */
package com.obriro.nodejs.test.tsx;

import com.obriro.nodejs.dap.DAPAdapterManager;
import com.obriro.nodejs.dap.DAPUtils;
import com.obriro.nodejs.dap.configurations.DAPCommandLineState;
import com.obriro.nodejs.dap.configurations.DAPDebugExecutor;
import com.obriro.nodejs.dap.definitions.DAPServerDefinition;
import com.obriro.nodejs.dap.descriptors.DAPDescriptor;
import com.obriro.nodejs.dap.descriptors.DAPDescriptorFactory;
import com.obriro.nodejs.dap.descriptors.DefaultDAPDescriptor;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.options.SettingsEditorGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodeJsTestRunConfiguration extends RunConfigurationBase<NodeJsTestRunConfigurationOptions> {

    NodeJsTestRunConfiguration(@NotNull Project project,
                               @Nullable ConfigurationFactory factory,
                               @Nullable String name) {
        super(project, factory, name);
    }

    @NotNull
    @Override
    public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        // The group holds a single editor, built for this configuration's project.
        final SettingsEditorGroup<NodeJsTestRunConfiguration> group = new SettingsEditorGroup<>();
        group.addEditor("nodeJsTestRunnerEditor", new NodeJsTestConfigurationEditor(getProject()));
        return group;
    }

    @Override
    @NotNull
    protected NodeJsTestRunConfigurationOptions getOptions() {
        // The base class returns the general options type; the cast narrows it so the typed
        // accessors below can reach the Node.js-specific fields.
        return (NodeJsTestRunConfigurationOptions) super.getOptions();
    }

    @NotNull
    @Override
    public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
        // The plain Run path returns early, so no DAP parameters are computed or stored for it.
        if (DefaultRunExecutor.EXECUTOR_ID.equals(executor.getId())) {
            return new TsxRunProfileState(environment, this);
        }

        final String testScope = resolveTestScope();
        final TestRunFilterType testRunFilterType = getTestRunFilterType();
        // The stored parameters are recomputed and overwritten on each non-Run launch, replacing
        // whatever the editor saved. Here testScope may be null when the working directory is
        // missing; the editor throws in that case instead.
        setDapParameters(DAPUtils.generateTestRunDapParameters(testScope, testRunFilterType, getTestName()));
        final DAPServerDefinition<?> serverDefinition = getDAPServer();

        final DAPDescriptor serverDescriptor = initDescriptor(environment, serverDefinition);
        return new DAPCommandLineState(serverDescriptor, getOptions(), environment);
    }

    @Nullable
    private String resolveTestScope() {
        final String testScope = getTestScope();
        // Empty or whitespace-only paths count as unset here. The editor checks only for null.
        final VirtualFile projectDir = StringUtil.isEmptyOrSpaces(getWorkingDirectory()) ? null
                : VfsUtil.findFile(new File(getWorkingDirectory()).toPath(), false);
        if (null == projectDir) {
            // Working directory is not configured or invalid/unavailable.
            return null;
        }

        final TestRunFilterType testRunFilterType = getTestRunFilterType();
        final String resolvedTestScope = TestScopeResolver.resolve(projectDir, testScope);
        return TestScopeResolver.buildTestScopeMask(resolvedTestScope, testRunFilterType);
    }

    @Nullable
    private DAPServerDefinition<?> getDAPServer() {
        final String serverId = getServerId();
        final DAPAdapterManager dapAdapterManager = DAPAdapterManager.getInstance();
        return dapAdapterManager.getDAPServerById(serverId);
    }

    private DAPDescriptor initDescriptor(@NotNull ExecutionEnvironment environment, @Nullable DAPServerDefinition<?> serverDefinition) {
        if (null == serverDefinition) {
            // When no server is registered under the stored id, the descriptor is built from the
            // configuration's name instead of a server definition.
            return new DefaultDAPDescriptor(getOptions(), environment, getName());
        } else {
            return new DefaultDAPDescriptor(getOptions(), environment, serverDefinition);
        }
    }

    public String getInterpreter() {
        return getOptions().getInterpreter();
    }

    public void setInterpreter(String interpreter) {
        getOptions().setInterpreter(interpreter);
    }

    public String getServerId() {
        return getOptions().getServerId();
    }

    public void setServerId(String serverId) {
        getOptions().setServerId(serverId);
    }

    public String getDapParameters() {
        return getOptions().getDapParameters();
    }

    public void setDapParameters(String dapParameters) {
        getOptions().setDapParameters(dapParameters);
    }

    public String getWorkingDirectory() {
        return getOptions().getWorkingDirectory();
    }

    public void setWorkingDirectory(String workingDirectory) {
        getOptions().setWorkingDirectory(workingDirectory);
    }

    /**
     * Get test run filter type.
     */
    @NotNull
    public TestRunFilterType getTestRunFilterType() {
        // The options hold the enum's name() string, as written by the setter below, and
        // TestRunFilterType.get maps it back to the constant.
        return TestRunFilterType.get(getOptions().getTestRunFilterType());
    }

    /**
     * Set test run filter type.
     *
     * @param testRunFilterType type of test run filter
     */
    public void setTestRunFilterType(@NotNull TestRunFilterType testRunFilterType) {
        getOptions().setTestRunFilterType(testRunFilterType.name());
    }

    /**
     * Get test scope.
     */
    @Nullable
    public String getTestScope() {
        return getOptions().getTestScope();
    }

    /**
     * Set test scope.
     *
     * @param testScope test scope
     */
    public void setTestScope(@Nullable String testScope) {
        getOptions().setTestScope(testScope);
    }

    /**
     * Get test name.
     */
    @Nullable
    public String getTestName() {
        return getOptions().getTestName();
    }

    /**
     * Set test name.
     *
     * @param testName test name pattern
     */
    public void setTestName(@Nullable String testName) {
        getOptions().setTestName(testName);
    }

    public EnvironmentVariablesData getEnvData() {
        return getOptions().getEnvData();
    }

    public void setEnvData(EnvironmentVariablesData envData) {
        getOptions().setEnvData(envData);
    }

    public String getLanguage() {
        return getOptions().getLanguage();
    }

    public void setLanguage(String language) {
        getOptions().setLanguage(language);
    }

    public String getLoader() {
        return getOptions().getLoader();
    }

    public void setLoader(String loader) {
        getOptions().setLoader(loader);
    }

    public boolean canRun(@NotNull String executorId) {
        // Returns false for the default Run executor. For any other executor it returns true when
        // no server is registered; otherwise the server's factory decides.
        if (DefaultRunExecutor.EXECUTOR_ID.equals(executorId)) {
            return false;
        }

        final DAPDescriptorFactory serverFactory = getServerFactory();
        return serverFactory == null || serverFactory.canRun(executorId);
    }

    private DAPDescriptorFactory getServerFactory() {
        final DAPServerDefinition<?> server = getDAPServer();
        // Returns null when no server is registered for the stored id, which canRun treats as
        // runnable.
        return null != server ? server.getOrCreateFactory() : null;
    }

    public DAPDebugExecutor getDebugExecutor(@Nullable VirtualFile file, @NotNull Project project) {
        final String serverId = getServerId();
        // Looks the server up with the file and project as well as the id, a different lookup from
        // getDAPServerById used elsewhere; returns null when nothing matches.
        final DAPServerDefinition<?> server = DAPAdapterManager.getInstance().getServerDefinition(serverId, file, project);
        return null != server ? server.getDebugExecutor() : null;
    }
}
