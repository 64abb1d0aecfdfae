package com.obriro.nodejs.test.jest;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.dap.DAPAdapterManager;
import com.obriro.nodejs.dap.definitions.DAPServerDefinition;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.NodeJsInterpreterManager;
import com.obriro.nodejs.test.tsx.TestRunFilterType;
import com.intellij.execution.Executor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;

import java.io.File;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

/**
 * Base action that converts a Jest test-tree selection into a temporary run configuration.
 *
 * Keeps the logic that maps a {@link com.intellij.execution.testframework.AbstractTestProxy}
 * (file, suite, or leaf) to a {@link JestTestRunConfiguration} so subclasses only specify
 * the executor and label.
 */
public class JestTreeRunAction extends AnAction implements DumbAware {

    private static final int MAX_NAME_LENGTH = 20;
    private static final String ELLIPSIS = "\u2026";

    private final Executor myExecutor;

    // Resources: "jest.test.tree.run.text", "jest.test.tree.debug.text", "jest.test.tree.modify"
    @PropertyKey(resourceBundle = "messages.NodeJsBundle")
    private final String myTextPatternKey;

    /**
     * Creates a run action with the default Run executor and label.
     */
    public JestTreeRunAction() {
        this(DefaultRunExecutor.getRunExecutorInstance(),
             "jest.test.tree.run.text",
             NodeJsBundle.message("jest.test.tree.run"),
             NodeJsBundle.message("jest.test.tree.run.tooltip"),
             AllIcons.RunConfigurations.TestState.Run);
    }

    /**
     * Creates a configurable run action variant for subclasses.
     *
     * @param executor executor used when running the generated temporary configuration
     * @param textPatternKey message key for the action label, formatted with the selected node name
     * @param text default action text shown in menus
     * @param description tooltip text shown in menus and toolbar controls
     * @param icon optional icon for the action
     */
    protected JestTreeRunAction(@NotNull Executor executor,
                                @PropertyKey(resourceBundle = "messages.NodeJsBundle") @NotNull String textPatternKey,
                                @NotNull String text,
                                @NotNull String description,
                                @Nullable Icon icon) {
        super(text, description, icon);
        myExecutor = executor;
        myTextPatternKey = textPatternKey;
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    /**
     * Enables the action only when a test tree node is selected and the current configuration is a Jest one.
     *
     * The visible label uses the run configuration name for the root node and the selected
     * node's name otherwise.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        RunConfiguration configuration = e.getData(RunConfiguration.DATA_KEY);
        SMTestProxy testProxy = project == null ? null : getSelectedTest(e);
        boolean jestAction = project != null && testProxy != null && configuration instanceof JestTestRunConfiguration;
        e.getPresentation().setEnabledAndVisible(jestAction);
        if (jestAction) {
            String targetName = testProxy.getParent() == null ? configuration.getName() : getTestDisplayName(testProxy);
            e.getPresentation().setText(NodeJsBundle.message(myTextPatternKey, shortenName(targetName)));
        }
    }

    /**
     * Creates the run configuration for the selected test node and starts it.
     */
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        SMTestProxy testProxy = project == null ? null : getSelectedTest(e);
        if (project == null || testProxy == null) {
            return;
        }

        JestTestRunConfiguration configuration = createConfiguration(project, testProxy);
        RunManager runManager = RunManager.getInstance(project);
        RunnerAndConfigurationSettings settings =
                runManager.createConfiguration(configuration, configuration.getFactory());
        settings.setEditBeforeRun(false);
        runManager.setTemporaryConfiguration(settings);
        ProgramRunnerUtil.executeConfiguration(project, settings, myExecutor);
    }

    /**
     * Extracts the currently selected test proxy from the action event.
     *
     * @return the selected proxy, or {@code null} when no proxy is active
     */
    protected static @Nullable SMTestProxy getSelectedTest(@NotNull AnActionEvent e) {
        return e.getData(AbstractTestProxy.DATA_KEY) instanceof SMTestProxy proxy ? proxy : null;
    }

    /**
     * Builds a Jest run configuration for the selected node.
     *
     * Without a resolvable test file the working directory is run; otherwise the configuration is
     * scoped to the test file with a filter type matching the node (file, suite or test).
     *
     * @param project current IntelliJ project
     * @param testProxy tree node selected in the Jest test console
     * @return configured run configuration ready to start or open in a dialog
     */
    @NotNull
    protected JestTestRunConfiguration createConfiguration(@NotNull Project project,
                                                         @NotNull SMTestProxy testProxy) {
        JestTestRunConfigurationType type = JestTestRunConfigurationType.getInstance();
        String testFile = resolveTestFile(testProxy);
        VirtualFile workingDirectory = resolveWorkingDirectory(project, testFile);
        String configurationName = testProxy.getParent() == null
                ? NodeJsBundle.message("jest.test.debug.run.config.name")
                : getTestDisplayName(testProxy);

        JestTestRunConfiguration configuration = new JestTestRunConfiguration(
                project,
                type.getConfigurationFactories()[0],
                configurationName
        );

        if (workingDirectory != null) {
            configuration.setWorkingDirectory(workingDirectory.getPath());
        }

        if (testFile == null || testProxy.getParent() == null) {
            configuration.setTestRunFilterType(TestRunFilterType.DIRECTORY);
            if (workingDirectory != null) {
                configuration.setTestScope(workingDirectory.getPath());
            }
        } else {
            configuration.setTestScope(testFile);
            configuration.setTestRunFilterType(resolveFilterType(testProxy));
            configuration.setTestName(getTestDisplayName(testProxy));
        }

        configureInterpreter(configuration, project);
        if (isDebugMode()) {
            configureDAPServer(configuration, project, findVirtualFile(testFile));
        }
        return configuration;
    }

    private boolean isDebugMode() {
        return DefaultDebugExecutor.EXECUTOR_ID.equals(myExecutor.getId());
    }

    @NotNull
    private static String getTestDisplayName(@NotNull SMTestProxy testProxy) {
        String displayName = testProxy.getPresentableName();
        return displayName.isEmpty() ? "Test" : displayName;
    }

    @NotNull
    static String shortenName(@NotNull String name) {
        return name.length() <= MAX_NAME_LENGTH ? name : name.substring(0, MAX_NAME_LENGTH) + ELLIPSIS;
    }

    @NotNull
    private static TestRunFilterType resolveFilterType(@NotNull SMTestProxy testProxy) {
        if (testProxy.getParent() == null) {
            return TestRunFilterType.DIRECTORY;
        }
        return JestTestTreeNodes.isFileNode(testProxy) ? TestRunFilterType.TEST_FILE
                : (testProxy.isLeaf() ? TestRunFilterType.TEST : TestRunFilterType.SUITE);
    }

    @Nullable
    static String resolveTestFile(@NotNull SMTestProxy testProxy) {
        String locationUrl = testProxy.getLocationUrl();
        if (locationUrl != null) {
            return toFilePath(locationUrl);
        }
        List<? extends SMTestProxy> children = testProxy.getChildren();
        for (SMTestProxy child : children) {
            String childResult = resolveTestFile(child);
            if (childResult != null) {
                return childResult;
            }
        }
        return null;
    }

    @NotNull
    static String toFilePath(@NotNull String locationUrl) {
        String path = JestTestLocationUrls.toFilePath(locationUrl);
        return path == null ? locationUrl : path;
    }

    // Working directory: nearest package.json root above the test file, else from the first content root
    @Nullable
    private static VirtualFile resolveWorkingDirectory(@NotNull Project project, @Nullable String testFile) {
        if (testFile != null) {
            VirtualFile testVirtualFile = findVirtualFile(testFile);
            VirtualFile dir = testVirtualFile != null ? testVirtualFile.getParent() : null;
            VirtualFile root = findPackageJsonRoot(dir);
            if (root != null) return root;
        }
        ProjectRootManager rootManager = ProjectRootManager.getInstance(project);
        VirtualFile[] roots = rootManager.getContentRoots();
        return roots.length > 0 ? ObjectUtils.notNull(findPackageJsonRoot(roots[0]), roots[0]) : null;
    }

    @Nullable
    private static VirtualFile findPackageJsonRoot(@Nullable VirtualFile file) {
        VirtualFile current = file;
        while (current != null) {
            VirtualFile pkg = current.findChild("package.json");
            if (pkg != null && !pkg.isDirectory()) {
                return current;
            }
            current = current.getParent();
        }
        return null;
    }

    /**
     * Resolves a stored filesystem path back to a {@link VirtualFile}.
     *
     * @param path absolute filesystem path, or {@code null}
     * @return matching virtual file, or {@code null} when it cannot be resolved
     */
    @Nullable
    private static VirtualFile findVirtualFile(@Nullable String path) {
        return path == null ? null : VfsUtil.findFile(new File(path).toPath(), false);
    }

    private static void configureInterpreter(@NotNull JestTestRunConfiguration configuration,
                                             @NotNull Project project) {
        NodeJsInterpreter interpreter = NodeJsInterpreterManager.getInstance(project).getInterpreter();
        if (interpreter != null) {
            String interpreterName = interpreter.getReferenceName();
            if (!interpreterName.isEmpty()) {
                configuration.setInterpreter(interpreterName);
            }
        }
    }

    private static void configureDAPServer(@NotNull JestTestRunConfiguration configuration,
                                           @NotNull Project project,
                                           @Nullable VirtualFile testFile) {
        DAPServerDefinition<?> serverDefinition = testFile == null ? null
                : DAPAdapterManager.getInstance().getServerDefinition(null, testFile, project);
        if (serverDefinition != null) {
            configuration.setServerId(serverDefinition.getId());
        }
    }
}
