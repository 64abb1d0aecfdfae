/*
 * Adds a run gutter marker to describe, it and test calls in files ending in .test.ts or .spec.ts.
 * Clicking the marker builds a temporary run configuration for that file. It sets a SUITE or TEST
 * filter and uses the call's normalized first argument as the test name. It then begins a session
 * in NodeJsTestStatusRegistry and runs the configuration with the default executor. The marker
 * icon comes from the status that registry holds for the file path and test name, so the registry
 * is written before a run and read when markers are computed.
 */
package com.obriro.nodejs.test.tsx;

import com.obriro.javascript.psi.js.JsCallExpression;
import com.obriro.javascript.psi.js.JsFile;
import com.obriro.javascript.psi.js.JsReferenceExpression;
import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.dap.DAPAdapterManager;
import com.obriro.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.execution.Executor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.icons.AllIcons;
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

public class TypeScriptTestFileLineMarkerProvider extends RunLineMarkerContributor {

    /**
     * Matched as filename suffixes, so "a.test.ts" qualifies and "a.test.tsx" does not.
     */
    private static final Set<String> TEST_FILE_EXTENSIONS = Set.of(".test.ts", ".spec.ts");

    /**
     * Returns null for every element except the callee of a qualifying call, so each such call
     * gets at most one marker.
     */
    @Override
    public @Nullable Info getInfo(@NotNull final PsiElement element) {

        final var jsFile = PsiTreeUtil.getParentOfType(element, JsFile.class);
        if (jsFile == null) {
            return null;
        }

        final var virtualFile = jsFile.getVirtualFile();
        if (virtualFile == null) {
            return null;
        }

        final var fileName = virtualFile.getName();
        final var isTestFile = TEST_FILE_EXTENSIONS.stream().anyMatch(fileName::endsWith);
        if (!isTestFile) {
            return null;
        }

        final var callExpression = PsiTreeUtil.getParentOfType(element, JsCallExpression.class);
        if (callExpression == null) {
            return null;
        }

        final var callee = callExpression.getExpression();
        if (callee == null) {
            return null;
        }

        // Only the callee itself is marked; without this check, elements inside the arguments
        // would also produce markers for the enclosing call.
        if (element != callee) {
            return null;
        }

        final var callName = getCallName(callExpression);
        // A qualified callee is rejected: for describe.only(...) the reference name is "only" but
        // the element text is "describe.only", so no marker is shown.
        if (callName == null || !callName.equals(element.getText())) {
            return null;
        }

        TestRunFilterType filterType;
        String tooltip;
        // describe maps to SUITE, it and test map to TEST, and any other plain call name gets no
        // marker.
        if ("describe".equals(callName)) {
            filterType = TestRunFilterType.SUITE;
            tooltip = NodeJsBundle.message("test.run.line.marker.tooltip.suite");
        }
        else if ("it".equals(callName) || "test".equals(callName)) {
            filterType = TestRunFilterType.TEST;
            tooltip = NodeJsBundle.message("test.run.line.marker.tooltip.test");
        }
        else {
            return null;
        }

        String testName = null;
        final var arguments = callExpression.getArguments();
        if (arguments.length > 0) {
            final var firstArgument = arguments[0];
            if (firstArgument != null) {
                // The raw argument text is normalized by the registry. That normalized name is
                // then used for the icon lookup, the session and the configuration.
                testName = NodeJsTestStatusRegistry.normalizeName(firstArgument.getText());
            }
        }

        // A call without arguments gets no marker.
        if (testName == null) {
            return null;
        }

        final AnAction runAction = createRunAction(jsFile, filterType, tooltip, testName);
        final Icon icon = resolveStatusIcon(jsFile, testName);
        return new Info(icon, new AnAction[]{runAction}, e -> tooltip);
    }

    private Icon resolveStatusIcon(@NotNull final JsFile jsFile, @NotNull final String testName) {
        final var virtualFile = jsFile.getVirtualFile();
        if (virtualFile == null) {
            return AllIcons.RunConfigurations.TestState.Run;
        }

        final var status = NodeJsTestStatusRegistry.getInstance(jsFile.getProject())
                .getStatus(virtualFile.getPath(), testName);

        // RUNNING, NOT_RUN and IGNORED all show the plain run icon; only a recorded pass or
        // failure changes it.
        return switch (status) {
            case RUNNING, NOT_RUN, IGNORED -> AllIcons.RunConfigurations.TestState.Run;
            case PASSED -> AllIcons.RunConfigurations.TestState.Green2;
            case FAILED -> AllIcons.RunConfigurations.TestState.Red2;
        };
    }

    private @Nullable String getCallName(@NotNull final JsCallExpression callExpression) {
        final var callee = callExpression.getExpression();

        if (callee instanceof JsReferenceExpression referenceExpression) {
            return referenceExpression.getReferenceName();
        }
        return null;
    }

    @NotNull
    private AnAction createRunAction(
            @NotNull final JsFile jsFile,
            @NotNull final TestRunFilterType filterType,
            @NotNull final String tooltip,
            @NotNull final String testName
    ) {
        return new AnAction(tooltip, NodeJsBundle.message("test.run.line.marker.run.description"), AllIcons.RunConfigurations.TestState.Run) {
            @Override
            public void actionPerformed(@NotNull final AnActionEvent e) {
                final var project = e.getProject();
                if (project == null) {
                    return;
                }

                runTestConfiguration(project, jsFile, filterType, testName);
            }
        };
    }

    private void runTestConfiguration(
            @NotNull final Project project,
            @NotNull final JsFile jsFile,
            @NotNull final TestRunFilterType filterType,
            @NotNull final String testName
    ) {
        final var configuration = createTestConfiguration(project, jsFile, filterType, testName);
        final var runManager = RunManager.getInstance(project);

        // The configuration is registered as temporary and starts without opening the edit dialog.
        final var settings = runManager.createConfiguration(configuration, configuration.getFactory());
        settings.setEditBeforeRun(false);
        runManager.setTemporaryConfiguration(settings);

        final var virtualFile = jsFile.getVirtualFile();
        if (virtualFile != null) {
            // The registry session is begun before the configuration is handed to the executor.
            NodeJsTestStatusRegistry.getInstance(project).beginSession(virtualFile.getPath(), testName);
        }

        final Executor executor = DefaultRunExecutor.getRunExecutorInstance();
        ProgramRunnerUtil.executeConfiguration(project, settings, executor);
    }

    @NonNull
    private NodeJsTestRunConfiguration createTestConfiguration(
            @NotNull final Project project,
            @NotNull final JsFile jsFile,
            @NotNull final TestRunFilterType filterType,
            @NotNull final String testName
    ) {
        final var configurationType = NodeJsTestRunConfigurationType.getInstance();
        // Always takes the type's first factory.
        final var factory = configurationType.getConfigurationFactories()[0];

        final var configuration = new NodeJsTestRunConfiguration(project, factory, getName(jsFile, filterType));

        final var projectRoot = findProjectRoot(jsFile);
        // The working directory is the nearest ancestor directory that holds a package.json file.
        configuration.setWorkingDirectory(projectRoot.getPath());

        final var virtualFile = jsFile.getVirtualFile();
        if (virtualFile != null) {
            // The scope is the file's VFS path; the filter type and test name narrow the run
            // further within that file.
            configuration.setTestScope(virtualFile.getPath());
        }

        configuration.setTestRunFilterType(filterType);

        final var interpreterManager = NodeJsInterpreterManager.getInstance(project);
        final var interpreter = interpreterManager.getInterpreter();
        if (interpreter != null) {
            final var interpreterName = interpreter.getReferenceName();
            // An empty reference name leaves the configuration's interpreter unset.
            if (!interpreterName.isEmpty()) {
                configuration.setInterpreter(interpreterName);
            }
        }

        configuration.setLanguage("typescript");
        configuration.setLoader("tsx");
        configureDAPServer(configuration, project, virtualFile);
        configuration.setTestName(testName);

        return configuration;
    }

    private void configureDAPServer(
            @NotNull final NodeJsTestRunConfiguration configuration,
            @NotNull final Project project,
            @Nullable final VirtualFile file
    ) {
        final var dapAdapterManager = DAPAdapterManager.getInstance();
        // Without a file, no server lookup is made and the server id stays unset.
        final var serverDefinition = file != null
                ? dapAdapterManager.getServerDefinition(null, file, project)
                : null;

        if (serverDefinition != null) {
            configuration.setServerId(serverDefinition.getId());
        }
    }

    /**
     * The filter type does not affect the name: both a suite and a test in a.test.ts give
     * "a.test".
     */
    @NotNull
    private String getName(@NotNull final JsFile jsFile, @NotNull final TestRunFilterType filterType) {
        final var virtualFile = jsFile.getVirtualFile();
        return virtualFile != null
                ? virtualFile.getNameWithoutExtension()
                : "Test";
    }

    /**
     * Walks up from the file's directory. For src/a/b.test.ts with package.json only at the root,
     * src/a and then src are checked before the root is returned. If no ancestor has a
     * package.json file, the file's own directory is used.
     */
    private @NonNull VirtualFile findProjectRoot(@NotNull final JsFile jsFile) {
        var directory = jsFile.getContainingDirectory().getVirtualFile();
        while (directory != null) {
            final var packageJson = directory.findChild("package.json");
            if (packageJson != null && !packageJson.isDirectory()) {
                return directory;
            }
            directory = directory.getParent();
        }
        return jsFile.getContainingDirectory().getVirtualFile();
    }
}
