/*
 * Builds the run state for a Jest test configuration whose settings live in the options object
 * reached through getOptions. getState chooses its path by executor id. The plain Run executor
 * gets a JestRunProfileState directly. Any other executor first has the resolved scope, filter
 * type, test name and discovered test files packed into the stored DAP parameters, then gets a
 * DAPCommandLineState built from a descriptor for the server named by the stored server id. The
 * getter and setter pairs only forward to the options object, so whatever is set here is what the
 * options persist.
 */
package com.obriro.nodejs.test.jest;

import com.obriro.nodejs.dap.DAPAdapterManager;
import com.obriro.nodejs.dap.DAPUtils;
import com.obriro.nodejs.dap.configurations.DAPCommandLineState;
import com.obriro.nodejs.dap.configurations.DAPDebugExecutor;
import com.obriro.nodejs.dap.definitions.DAPServerDefinition;
import com.obriro.nodejs.dap.descriptors.DAPDescriptor;
import com.obriro.nodejs.dap.descriptors.DAPDescriptorFactory;
import com.obriro.nodejs.dap.descriptors.DefaultDAPDescriptor;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.obriro.nodejs.test.tsx.TestRunFilterType;
import com.obriro.nodejs.test.tsx.TestScopeResolver;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.options.SettingsEditorGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Jest run configuration: plain runs go through {@link JestRunProfileState},
 * other executors through a DAP server.
 */
public final class JestTestRunConfiguration extends RunConfigurationBase<JestTestRunConfigurationOptions> {

    /**
     * Used only to note that test file discovery was skipped on the event thread.
     */
    private static final Logger LOG = Logger.getInstance(JestTestRunConfiguration.class);

    public JestTestRunConfiguration(@NotNull Project project,
                                    @Nullable ConfigurationFactory factory,
                                    @Nullable String name) {
        super(project, factory, name);
    }

    @NotNull
    @Override
    public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        // The group holds a single editor registered under the key "jestTestRunnerEditor".
        final SettingsEditorGroup<JestTestRunConfiguration> group = new SettingsEditorGroup<>();
        group.addEditor("jestTestRunnerEditor", new JestTestConfigurationEditor(getProject()));
        return group;
    }

    @NotNull
    @Override
    protected JestTestRunConfigurationOptions getOptions() {
        // Narrows the base options to the Jest type so the accessors below can reach the
        // Jest-specific properties.
        return (JestTestRunConfigurationOptions) super.getOptions();
    }

    @NotNull
    @Override
    public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment)
            throws ExecutionException {
        // Only the default Run executor takes this direct path; debug or any other executor id
        // falls through to the DAP setup below.
        if (DefaultRunExecutor.EXECUTOR_ID.equals(executor.getId())) {
            return new JestRunProfileState(environment, this);
        }

        // Store the resolved test selection as DAP parameters before building the DAP state.
        final String resolvedScope = resolveTestScope();
        final TestRunFilterType filterType = getTestRunFilterType();
        // The stored DAP parameters are overwritten on every non-Run launch, so any earlier value
        // is replaced; the file list passed in is null whenever discovery was skipped on the event
        // thread.
        setDapParameters(DAPUtils.generateJestRunDapParameters(resolvedScope, filterType, getTestName(),
                discoverTestFiles(resolvedScope, filterType)));

        // May be null when no server matches the stored id; initDescriptor then falls back to a
        // descriptor named after this configuration.
        final DAPServerDefinition<?> serverDefinition = getDAPServer();
        final DAPDescriptor descriptor = initDescriptor(environment, serverDefinition);
        // setDapParameters runs before this line, so the options handed to the DAP state already
        // carry the fresh parameters.
        return new DAPCommandLineState(descriptor, getOptions(), environment);
    }

    @Nullable
    private String resolveTestScope() {
        final String scope = getTestScope();
        // A blank or whitespace working directory gives null without touching the file system;
        // otherwise the path is looked up in the VFS without a refresh, so a directory the VFS
        // does not yet know also gives null.
        final VirtualFile projectDir = StringUtil.isEmptyOrSpaces(getWorkingDirectory())
                ? null
                : VfsUtil.findFile(new File(getWorkingDirectory()).toPath(), false);
        // With no project directory the stored scope is dropped, and a null scope flows on into
        // the DAP parameters and file discovery.
        if (projectDir == null) {
            return null;
        }
        return TestScopeResolver.resolve(projectDir, scope);
    }

    @Nullable
    private Path discoverTestFiles(@Nullable String resolvedScope, @NotNull TestRunFilterType filterType) {
        // Test file discovery is skipped when called on the event thread.
        if (ApplicationManager.getApplication().isDispatchThread()) {
            LOG.debug("Jest file discovery skipped on the event thread");
            // Returning null keeps the interpreter resolution and file listing below off the event
            // thread, and leaves the parameters without a file list.
            return null;
        }
        // The stored interpreter reference is resolved for this project, and tryCast then narrows
        // it to the local interpreter type the preloader takes.
        final NodeJsInterpreter interpreter = NodeJsInterpreterRef.create(getInterpreter())
                .resolveWithoutAliases(getProject());
        // Reuses the scope argument builder of the run process, so discovery sees the same scope
        // and filter type as the run itself.
        final List<String> scopeArgs = JestTestRunProcessComputable.buildScopeArgs(resolvedScope, filterType);
        return JestTestFilesPreloader.listTestFiles(getWorkingDirectory(),
                NodeJsLocalInterpreter.tryCast(interpreter), scopeArgs);
    }

    @Nullable
    private DAPServerDefinition<?> getDAPServer() {
        final String id = getServerId();
        return DAPAdapterManager.getInstance().getDAPServerById(id);
    }

    private DAPDescriptor initDescriptor(@NotNull ExecutionEnvironment environment,
                                         @Nullable DAPServerDefinition<?> serverDefinition) {
        // Without a server definition the descriptor is built from the configuration name; with
        // one, it is built from the definition.
        return serverDefinition == null
                ? new DefaultDAPDescriptor(getOptions(), environment, getName())
                : new DefaultDAPDescriptor(getOptions(), environment, serverDefinition);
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

    @NotNull
    public TestRunFilterType getTestRunFilterType() {
        // The filter type is persisted as the enum constant name written by the setter below and
        // mapped back through TestRunFilterType.get.
        return TestRunFilterType.get(getOptions().getTestRunFilterType());
    }

    public void setTestRunFilterType(@NotNull TestRunFilterType testRunFilterType) {
        getOptions().setTestRunFilterType(testRunFilterType.name());
    }

    @Nullable
    public String getTestScope() {
        return getOptions().getTestScope();
    }

    public void setTestScope(@Nullable String testScope) {
        getOptions().setTestScope(testScope);
    }

    @Nullable
    public String getTestName() {
        return getOptions().getTestName();
    }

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

    public boolean canRun(@NotNull String requestedExecutorId) {
        // The plain "Run" executor is never reported as runnable here.
        if (DefaultRunExecutor.EXECUTOR_ID.equals(requestedExecutorId)) {
            return false;
        }
        // With no server configured the result is true, so every non-Run executor is allowed; with
        // a server, its factory decides.
        final DAPDescriptorFactory serverFactory = getServerFactory();
        return serverFactory == null || serverFactory.canRun(requestedExecutorId);
    }

    private DAPDescriptorFactory getServerFactory() {
        final DAPServerDefinition<?> dapServer = getDAPServer();
        return dapServer == null ? null : dapServer.getOrCreateFactory();
    }

    /**
     * Returns the debug executor of the DAP server resolved for the given file
     * and project, or {@code null} if no server is found.
     */
    public DAPDebugExecutor getDebugExecutor(@Nullable VirtualFile file, @NotNull Project project) {
        // This uses a different lookup from getDAPServer, one that also receives the file and the
        // project.
        final String id = getServerId();
        final DAPServerDefinition<?> serverDefinition =
                DAPAdapterManager.getInstance().getServerDefinition(id, file, project);
        return serverDefinition != null ? serverDefinition.getDebugExecutor() : null;
    }
}
