/*
 * Adds run, debug and modify entries to the editor gutter beside describe, it and test calls in
 * files whose names end in a .test or .spec JavaScript or TypeScript suffix. getInfo narrows each
 * PSI element down to the callee of such a call, takes the first argument's text without its
 * quotes as the test name, and builds three actions around it. Run and debug both go through
 * executeTestConfiguration, which stores a temporary Jest configuration, opens a status session in
 * JestTestStatusRegistry keyed by file path and test name, and then launches it. resolveStatusIcon
 * reads the same registry back, so the marker icon shows the last recorded result.
 */
package com.obriro.nodejs.test.jest;

import com.obriro.javascript.psi.js.JsCallExpression;
import com.obriro.javascript.psi.js.JsExpression;
import com.obriro.javascript.psi.js.JsFile;
import com.obriro.javascript.psi.js.JsReferenceExpression;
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
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.RunDialog;
import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jspecify.annotations.NonNull;

/**
 * 在 Jest 测试文件中为 `describe`、`it` 和 `test` 调用提供 gutter 运行标记。
 *
 * 每个标记提供运行、调试和修改运行配置三个操作。
 */
public class JestTestFileLineMarkerProvider extends RunLineMarkerContributor {
    /** 识别 Jest 测试文件所使用的扩展名后缀。 */
    private static final Set<String> TEST_FILE_EXTENSIONS = Set.of(
            ".test.js", ".test.ts", ".test.jsx", ".test.tsx",
            ".spec.js", ".spec.ts", ".spec.jsx", ".spec.tsx"
    );

    @Nullable
    @Override
    public Info getInfo(@NotNull PsiElement element) {
        // Walk up to the enclosing JS file.
        JsFile jsFile = PsiTreeUtil.getParentOfType(element, JsFile.class);

        // Elements that have no enclosing JsFile get no marker.
        if (jsFile == null) {
            return null;
        }

        // VirtualFile 当前文件
        VirtualFile virtualFile = jsFile.getVirtualFile();
        // A file with no VirtualFile has no name to check and no path to give the run
        // configuration, so it is skipped.
        if (virtualFile == null) {
            return null;
        }

        // Restrict gutter marks to Jest-style test filenames.
        String virtualFileName = virtualFile.getName();
        // Matching is by case-sensitive suffix: "a.test.ts" qualifies, while "a.TEST.ts" and
        // "a.test.mjs" do not.
        if (TEST_FILE_EXTENSIONS.stream().noneMatch(virtualFileName::endsWith)) {
            return null;
        }

        // Only mark the callee (e.g. "describe" in `describe("x", ...)`) of the enclosing call expression.
        JsCallExpression callExpression = PsiTreeUtil.getParentOfType(element, JsCallExpression.class);

        // This is the nearest call enclosing the element, so inside a nested call it is the
        // innermost one.
        if (callExpression == null) {
            return null;
        }

        JsExpression callee = callExpression.getExpression();
        if (callee == null) {
            return null;
        }

        // The element itself must be the callee. This filters out arguments and literals
        // that also sit inside the call expression.
        if (element != callee) {
            // This is an identity comparison, not equals: for `describe("x", fn)` only the callee
            // element itself passes, so each call yields one marker rather than one for every
            // element inside it.
            return null;
        }

        String callName = getCallName(callExpression);
        // The reference name must equal the element's whole text, which rejects a callee whose
        // text carries anything beyond the name, such as a qualifier in front of it.
        if (callName == null || !callName.equals(element.getText())) {
            return null;
        }

        TestRunFilterType filterType;
        String tooltip;
        // describe maps to the SUITE filter, while it and test both map to TEST.
        if ("describe".equals(callName)) {
            filterType = TestRunFilterType.SUITE;
            tooltip = NodeJsBundle.message("jest.test.run.line.marker.tooltip.suite");
        }
        else if ("it".equals(callName) || "test".equals(callName)) {
            filterType = TestRunFilterType.TEST;
            tooltip = NodeJsBundle.message("jest.test.run.line.marker.tooltip.test");
        }
        else {
            // Any other callee, such as beforeEach or expect, gets no marker.
            return null;
        }

        // Use the text of the first argument as the test name.
        String testName = null;
        // getText returns raw source text, so a variable or template literal argument is taken
        // verbatim; only surrounding quotes are removed afterwards.
        JsExpression[] arguments = callExpression.getArguments();
        if (arguments.length > 0) {
            // 取第一个参数
            JsExpression firstArgument = arguments[0];
            if (firstArgument != null) {
                testName = firstArgument.getText();
            }
        }

        // A call with no arguments, such as `test()`, has no name to filter on and gets no marker.
        if (testName == null) {
            return null;
        }

        // Strip surrounding quotes to get the clean test name.
        testName = stripQuotes(testName);

        // Compute a short display name for action labels, while keeping the full `testName`
        // for the run configuration.
        String displayName = JestTreeRunAction.shortenName(testName);

        // Build the run, debug and modify actions.
        AnAction runAction = createRunAction(jsFile, filterType, testName, displayName);
        AnAction debugAction = createDebugAction(jsFile, filterType, testName, displayName);
        AnAction modifyAction = createModifyAction(jsFile, filterType, testName);

        // Copying executor shortcuts lets the gutter menu show the same keys as the IDE's run and
        // debug actions; the modify action gets none.
        copyExecutorShortcut(runAction, DefaultRunExecutor.getRunExecutorInstance());
        copyExecutorShortcut(debugAction, DefaultDebugExecutor.getDebugExecutorInstance());

        // The icon is looked up again on every getInfo call, so it follows whatever status the
        // registry holds at that moment.
        Icon statusIcon = resolveStatusIcon(jsFile, testName);
        // The array order is the menu order, and the tooltip ignores the element it is given.
        return new Info(statusIcon, new AnAction[]{runAction, debugAction, modifyAction}, e -> tooltip);
    }

    /**
     * Resolves the gutter mark icon (play / check / red X) from the status registered
     * for this file + test-name pair.
     *
     * @param jsFile   the test file containing the marker
     * @param testName the raw JS test name (unshortened)
     * @return the icon matching the test status
     */
    private Icon resolveStatusIcon(@NotNull JsFile jsFile, @NotNull String testName) {
        VirtualFile virtualFile = jsFile.getVirtualFile();
        if (virtualFile == null) {
            // Without a file path there is no registry key, so the plain run icon is used.
            return AllIcons.RunConfigurations.TestState.Run;
        }
        // 查询缓存的status
        JestTestStatus status = JestTestStatusRegistry.getInstance(jsFile.getProject()).getStatus(virtualFile.getPath(), testName);

        // A switch expression over the enum needs every constant covered, so a new status will not
        // compile until it is added here; the registry must return a non-null status, since
        // switching on null throws NullPointerException.
        return switch (status) {
            // A running test shows the same play icon as one that is ignored or has never run.
            case RUNNING, IGNORED, NOT_RUN -> AllIcons.RunConfigurations.TestState.Run;
            case PASSED -> AllIcons.RunConfigurations.TestState.Green2;
            case FAILED -> AllIcons.RunConfigurations.TestState.Red2;
        };
    }

    /**
     * Resolves the callee name from a call expression, returning {@code null} when the callee
     * is not a reference expression.
     *
     * @param callExpression the call expression to inspect
     * @return the referenced name such as {@code describe}, {@code it} or {@code test}
     */
    @Nullable
    private String getCallName(@NotNull JsCallExpression callExpression) {
        JsExpression callee = callExpression.getExpression();
        if (callee instanceof JsReferenceExpression referenceExpression) {
            return referenceExpression.getReferenceName();
        }
        // Any callee that is not a reference expression yields null, so getInfo rejects it.
        return null;
    }

    /**
     * Strips a single pair of matching quotes (single, double, or backtick) from the beginning
     * and end of the given string, if the last character matches the opening quote.
     *
     * @param text the raw string including its quotes (possibly empty)
     * @return the inner text, or {@code text} unchanged if no matching quotes wrap it
     */
    @NotNull
    private static String stripQuotes(@NotNull String text) {
        // Requiring two characters keeps a lone quote from counting as both the opening and the
        // closing quote.
        if (text.length() >= 2) {
            char first = text.charAt(0);
            if ((first == '\'' || first == '"' || first == '`')
                    && text.charAt(text.length() - 1) == first) {
                // For example "'adds numbers'" becomes "adds numbers", while "'a\"" has mismatched
                // ends and is returned unchanged; escape sequences inside are kept exactly as
                // written.
                return text.substring(1, text.length() - 1);
            }
        }
        return text;
    }

    /**
     * Copies the keyboard shortcut of the executor's actions onto the given action.
     *
     * Priority:
     * 1. The executor's context action, if it has any shortcuts.
     * 2. The executor's own main action as a fallback.
     */
    private static void copyExecutorShortcut(@NotNull AnAction action, @NotNull Executor executor) {
        ActionManager actionManager = ActionManager.getInstance();

        // 优先使用执行器上下文 action 的快捷键
        AnAction contextAction = actionManager.getAction(executor.getContextActionId());
        // The context action is used only when it actually has shortcuts, because copying an empty
        // set would leave the gutter action without keys.
        if (contextAction != null && contextAction.getShortcutSet().getShortcuts().length > 0) {
            action.copyShortcutFrom(contextAction);
            return;
        }

        // 使用 运行/调试 action
        AnAction mainAction = actionManager.getAction(executor.getId());
        // If neither action is registered, the gutter action keeps no shortcut.
        if (mainAction != null) {
            action.copyShortcutFrom(mainAction);
        }
    }

    /**
     * Creates a Run action for the gutter context menu.
     *
     * @param jsFile     the containing test file
     * @param filterType the test scope (suite or single test)
     * @param testName   the JS test name used for the run configuration
     * @param displayName the shortened label shown in the action text
     * @return an {@link AnAction} that creates and launches a temporary run configuration
     */
    @NotNull
    private AnAction createRunAction(@NotNull JsFile jsFile, @NotNull TestRunFilterType filterType, @NotNull String testName, @NotNull String displayName) {
        // The label uses the shortened name while execution uses the full testName; the file,
        // filter type and name are captured when getInfo builds the marker.
        return new AnAction(
                NodeJsBundle.message("jest.test.tree.run.text", displayName),
                NodeJsBundle.message("jest.test.run.line.marker.run.description"),
                AllIcons.RunConfigurations.TestState.Run) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                Project project = e.getProject();
                // With no project in the event context the click does nothing.
                if (project == null) return;
                executeTestConfiguration(project, jsFile, filterType, testName, DefaultRunExecutor.getRunExecutorInstance());
            }
        };
    }

    /**
     * Creates a Debug action for the gutter context menu.
     *
     * @param jsFile     the containing test file
     * @param filterType the test scope (suite or single test)
     * @param testName   the JS test name used for the run configuration
     * @param displayName the shortened label shown in the action text
     * @return an {@link AnAction} that creates and launches a temporary run configuration in Debug mode
     */
    @NotNull
    private AnAction createDebugAction(@NotNull JsFile jsFile, @NotNull TestRunFilterType filterType, @NotNull String testName, @NotNull String displayName) {
        return new AnAction(
                NodeJsBundle.message("jest.test.tree.debug.text", displayName),
                NodeJsBundle.message("jest.test.run.line.marker.debug.description"),
                AllIcons.Actions.StartDebugger) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                Project project = e.getProject();
                if (project == null) return;
                executeTestConfiguration(project, jsFile, filterType, testName, DefaultDebugExecutor.getDebugExecutorInstance());
            }
        };
    }

    /**
     * Creates a “Modify Run Configuration…” action for the gutter context menu.
     *
     * @param jsFile     the containing test file
     * @param filterType the test scope (suite or single test)
     * @param testName   the JS test name used for the run configuration
     * @return an {@link AnAction} that opens the Run Configuration edit dialog pre-populated
     * from the test and stores the result as a temporary configuration
     */
    @NotNull
    private AnAction createModifyAction(@NotNull JsFile jsFile, @NotNull TestRunFilterType filterType, @NotNull String testName) {
        return new AnAction(
                NodeJsBundle.message("jest.test.tree.modify"),
                NodeJsBundle.message("jest.test.tree.modify.tooltip"),
                null) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                Project project = e.getProject();
                if (project == null) return;
                RunManager runManager = RunManager.getInstance(project);
                RunnerAndConfigurationSettings settings = createSettings(project, jsFile, filterType, testName);
                // Unlike run and debug, this action neither starts a status session nor launches
                // anything.
                settings.setEditBeforeRun(false);
                // The configuration is stored only when the dialog is confirmed; cancelling
                // discards it.
                if (RunDialog.editConfiguration(project, settings, NodeJsBundle.message("jest.test.tree.modify"), null)) {
                    // Store the edited configuration as a temporary one.
                    runManager.setTemporaryConfiguration(settings);
                }
            }
        };
    }

    /**
     * Creates a temporary run configuration scoped to the given file and immediately starts it.
     *
     * @param project    the current project
     * @param jsFile     the containing test file
     * @param filterType the test scope (suite or single test)
     * @param testName   the JS test name used for the run configuration
     * @param executor   the run or debug executor to launch with
     */
    private void executeTestConfiguration(@NotNull Project project,
                                          @NotNull JsFile jsFile,
                                          @NotNull TestRunFilterType filterType,
                                          @NotNull String testName,
                                          @NotNull Executor executor) {
        RunManager runManager = RunManager.getInstance(project);
        RunnerAndConfigurationSettings settings = createSettings(project, jsFile, filterType, testName);
        settings.setEditBeforeRun(false);
        // The configuration becomes the temporary entry in the run list before anything is
        // launched.
        runManager.setTemporaryConfiguration(settings);

        // Begin status session so pass/fail results can match the correct file + test name.
        VirtualFile virtualFile = jsFile.getVirtualFile();
        // Without a file path no session is opened, so results of this run cannot update the
        // marker icon.
        if (virtualFile != null) {
            // The session is opened before execution so that results arriving from the run are
            // matched to this file and test name.
            JestTestStatusRegistry.getInstance(project).beginSession(virtualFile.getPath(), testName);
        }

        ProgramRunnerUtil.executeConfiguration(project, settings, executor);
    }

    /**
     * Builds a {@link RunnerAndConfigurationSettings} wrapping a new Jest run configuration
     * scoped to this specific test.
     *
     * @param project    the current project
     * @param jsFile     the containing test file
     * @param filterType the test scope (suite or single test)
     * @param testName   the JS test name used for the run configuration
     * @return a settings object ready to be edited and/or executed
     */
    @NotNull
    private RunnerAndConfigurationSettings createSettings(@NotNull Project project,
                                                          @NotNull JsFile jsFile,
                                                          @NotNull TestRunFilterType filterType,
                                                          @NotNull String testName) {
        JestTestRunConfiguration config = createTestConfiguration(project, jsFile, filterType, testName);
        RunManager runManager = RunManager.getInstance(project);
        // The configuration is wrapped with its own factory, so edit and run both see the values
        // set in createTestConfiguration.
        return runManager.createConfiguration(config, config.getFactory());
    }

    /**
     * Creates a configured {@link JestTestRunConfiguration} for the given file and test
     * scope, using the project's current Node.js interpreter.
     *
     * @param project    the current project
     * @param jsFile     the containing test file
     * @param filterType the test scope (suite or single test)
     * @param testName   the JS test name used for the run configuration
     * @return a fully initialised {@link JestTestRunConfiguration}
     */
    private @NonNull JestTestRunConfiguration createTestConfiguration(@NotNull Project project,
                                                                     @NotNull JsFile jsFile,
                                                                     @NotNull TestRunFilterType filterType,
                                                                     @NotNull String testName) {
        JestTestRunConfigurationType type = JestTestRunConfigurationType.getInstance();
        // The first factory of the Jest configuration type is always used.
        ConfigurationFactory factory = type.getConfigurationFactories()[0];
        // An empty name, such as from `test('')` after quote stripping, gives the configuration
        // the display name "Test".
        JestTestRunConfiguration config = new JestTestRunConfiguration(project, factory, testName.isEmpty() ? "Test" : testName);

        VirtualFile projectRoot = findProjectRoot(jsFile);
        // The working directory is the nearest ancestor holding package.json, so Jest runs from
        // the package that owns the test file.
        config.setWorkingDirectory(projectRoot.getPath());
        VirtualFile virtualFile = jsFile.getVirtualFile();
        if (virtualFile != null) {
            // The test scope is the absolute path of the file, not a path relative to the working
            // directory.
            config.setTestScope(virtualFile.getPath());
        }
        config.setTestRunFilterType(filterType);
        // Resolve interpreter
        NodeJsInterpreterManager interpreterManager = NodeJsInterpreterManager.getInstance(project);
        NodeJsInterpreter interpreter = interpreterManager.getInterpreter();
        if (interpreter != null) {
            String interpreterName = interpreter.getReferenceName();
            // An interpreter whose reference name is empty leaves the configuration's interpreter
            // unset.
            if (!interpreterName.isEmpty()) {
                config.setInterpreter(interpreterName);
            }
        }

        // Resolve DAP server
        configureDAPServer(config, project, virtualFile);

        // The full, unshortened name is stored, so the filter matches the test exactly as written
        // in source.
        config.setTestName(testName);

        return config;
    }

    /**
     * Attaches the DAP server definition resolved for the given file to the configuration,
     * if one exists.
     *
     * @param config   the configuration to update
     * @param project  the current project
     * @param file     the test file used to resolve applicable server definitions (may be null)
     */
    private void configureDAPServer(@NotNull JestTestRunConfiguration config,
                                   @NotNull Project project,
                                   @Nullable VirtualFile file) {
        DAPAdapterManager dapAdapterManager = DAPAdapterManager.getInstance();
        DAPServerDefinition<?> serverDefinition = null;
        if (file != null) {
            // The lookup passes null as its first argument and uses only the file and project to
            // pick a definition.
            serverDefinition = dapAdapterManager.getServerDefinition(null, file, project);
        }
        // When no definition applies, the configuration keeps whatever server id it had by
        // default.
        if (serverDefinition != null) {
            config.setServerId(serverDefinition.getId());
        }
    }

    /**
     * Walks up the directory tree from the test file's parent to locate the containing
     * project root (the directory that holds {@code package.json}).
     *
     * @param jsFile the test file to resolve a project root for
     * @return the nearest ancestor containing {@code package.json}, or the file's
     * containing directory if no {@code package.json} is found
     */
    private @NonNull VirtualFile findProjectRoot(@NotNull JsFile jsFile) {
        // For /repo/pkg/src/a.test.ts with /repo/pkg/package.json present, the walk checks src and
        // then returns /repo/pkg.
        VirtualFile dir = jsFile.getContainingDirectory().getVirtualFile();
        while (dir != null) {
            VirtualFile packageJson = dir.findChild("package.json");
            // A directory named package.json does not count as a match.
            if (packageJson != null && !packageJson.isDirectory()) {
                return dir;
            }
            // The walk can climb past the IDE project's content root up to the filesystem root.
            dir = dir.getParent();
        }
        // With no package.json anywhere above, the test file's own directory is used.
        return jsFile.getContainingDirectory().getVirtualFile();
    }
}
