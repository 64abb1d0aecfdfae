/*
 * Runs node:test under tsx through the plugin's node:test configuration on one project opened once
 * for the class. It checks gutter markers, the settings editor's round trip, test scope
 * resolution, argument building and the tsx lookup. run wraps a configuration in fresh settings,
 * executes them, waits, and returns the newest descriptor. tree flattens that descriptor's results
 * the way the Jest tests do, except that node shows any error message, so a skipped test shows its
 * reason.
 */
package com.obriro.nodejs.test.tsx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.icons.AllIcons.RunConfigurations.TestState;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.obriro.nodejs.npm.NpmJobsTest;
import host.Ide;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J10 and J11: node:test through tsx on the test project src/test/fixtures/tsx (its npm install brings tsx and a Node.js 22). */
class NodeTestRunTest {
    private static final Path FIXTURE = Path.of("src/test/fixtures/tsx").toAbsolutePath();
    private static Project project;

    @BeforeAll
    static void open() {
        project = Ide.open(FIXTURE.toString(), false);
    }

    @AfterAll
    static void close() {
        Ide.close(project);
    }

    /** J10: a folder run (its glob needs Node.js 21 or later) shows passed, failed and skipped tests. */
    @Test
    void folderRunShowsTheResultsTree() throws Exception {
        NodeJsTestRunConfiguration configuration = configuration(project);
        // The interpreter is the node in the project's node_modules/.bin, not the project default.
        configuration.setInterpreter(FIXTURE.resolve("node_modules/.bin/node").toString());
        configuration.setTestScope(FIXTURE.toString());
        // The ignored 'divides' shows its reason, 'not written yet', because node here adds a
        // message for any outcome.
        assertEquals("math FAILED (adds PASSED, subtracts FAILED: Expected values to be strictly equal:, divides IGNORED: not written yet)",
                tree(run(configuration.getProject(), configuration)));
    }

    /** J11: a marker on each describe/it/test; running one test passes its name, regex characters escaped, as the pattern
     *  before the files; the markers follow. */
    @Test
    void gutterMarkerRunsOneTestAndTheMarkersFollowTheResults() throws Exception {
        PsiFile file = Ide.psiFile(project, FIXTURE.resolve("math.test.ts").toString());
        List<RunLineMarkerContributor.Info> markers = markers(file);
        // One marker on each describe/it/test call of math.test.ts.
        assertEquals(4, markers.size());
        // The third marker runs subtracts alone.
        Ide.perform(markers.get(2).actions[0], project, file.getVirtualFile());
        Ide.awaitRuns(project);
        assertEquals(List.of(TestState.Red2, TestState.Run, TestState.Red2, TestState.Run),
                markers(file).stream().map(i -> i.icon).toList());
        String tree = tree(RunContentManager.getInstance(project).getAllDescriptors().getLast());
        // The tree must hold the failed subtracts and no passed test, so no other test ran.
        assertTrue(tree.contains("subtracts FAILED") && !tree.contains("PASSED"), tree);
        // TEST arguments are the tsx import, --test, the reporter, and the name pattern, with the
        // file last. The parentheses of 'sums (two)' become \( and \).
        assertEquals(List.of("--import=tsx", "--test", "--test-reporter=/r.mjs", "--test-name-pattern=sums \\(two\\)", "/a.test.ts"),
                List.of(NodeJsTestRunProcessComputable.buildTestArgs("/a.test.ts", TestRunFilterType.TEST, Path.of("/r.mjs"), "sums (two)")));
    }

    /** OK in the editor keeps an interpreter under the home folder by its path, which resolves, and the ticked parent
     *  environment box. */
    @Test
    @SuppressWarnings("unchecked")
    void editorKeepsAnInterpreterUnderTheHomeFolderByItsPath() throws Exception {
        String home = System.getProperty("user.home");
        // user.home points at the project so the interpreter in node_modules/.bin lies under the
        // home folder; the finally block restores the property even when an assertion fails.
        System.setProperty("user.home", FIXTURE.toString());
        try {
            NodeJsTestRunConfiguration configuration = configuration(project);
            String node = FIXTURE.resolve("node_modules/.bin/node").toString();
            configuration.setInterpreter(node);
            configuration.setEnvData(EnvironmentVariablesData.create(Map.of(), true));
            SettingsEditor<NodeJsTestRunConfiguration> editor = (SettingsEditor<NodeJsTestRunConfiguration>) configuration.getConfigurationEditor();
            // resetFrom followed by applyTo acts as opening the editor and pressing OK; the
            // interpreter path and the ticked parent-environment box must survive unchanged.
            editor.resetFrom(configuration);
            editor.applyTo(configuration);
            assertEquals(node, configuration.getInterpreter());
            assertTrue(configuration.getEnvData().isPassParentEnvs());
        } finally {
            System.setProperty("user.home", home);
        }
    }

    /** The scope: empty, relative, absolute and missing paths; a directory becomes a glob of its test files. */
    @Test
    void testScopeResolution(@TempDir Path dir) throws Exception {
        Path test = Files.createDirectories(dir.resolve("sub")).resolve("a.test.ts");
        Files.writeString(test, "");
        VirtualFile base = LocalFileSystem.getInstance().findFileByNioFile(dir);
        // A blank scope resolves to null.
        assertNull(TestScopeResolver.resolve(base, " "));
        // A relative scope resolves against base to an absolute path, and an absolute one stays as
        // it is.
        assertEquals(test.toString(), TestScopeResolver.resolve(base, "sub/a.test.ts"));
        assertEquals(test.toString(), TestScopeResolver.resolve(base, test.toString()));
        // A path that does not exist still resolves, to the same path under base.
        assertEquals(dir.resolve("none").toString(), TestScopeResolver.resolve(base, "none"));
        assertEquals(dir + "/sub/**/*.test.ts", TestScopeResolver.buildTestScopeMask(dir + "/sub", TestRunFilterType.DIRECTORY));
        assertEquals(test.toString(), TestScopeResolver.buildTestScopeMask(test.toString(), TestRunFilterType.TEST));
    }

    /** tsx is looked up in the working directory's node_modules/.bin; without it the run says so. */
    @Test
    void tsxLookup(@TempDir Path dir) throws Exception {
        // A new empty project with no node_modules, so tsx cannot be found there.
        Project other = Ide.open(dir.toString(), false);
        NodeJsTestRunConfiguration configuration = configuration(other);
        configuration.setInterpreter("node");
        // The failure is read from what the host printed during the run rather than from a results
        // tree.
        String printed = NpmJobsTest.printed(() -> run(other, configuration));
        assertTrue(printed.contains("tsx binary not found"), printed);

        // An empty file named tsx in node_modules/.bin is enough for the resolver to return its
        // path.
        Path tsx = Files.createDirectories(dir.resolve("node_modules/.bin")).resolve("tsx");
        Files.writeString(tsx, "");
        assertEquals(tsx.toString(), TsxPackageResolver.resolveTsxExecutablePath(
                new NodeJsLocalInterpreter("node"), LocalFileSystem.getInstance().findFileByNioFile(dir)));
        Ide.close(other);
    }

    /**
     * Creates node:test settings from the type's first factory and returns only their
     * configuration; the settings are not added to RunManager.
     */
    private static NodeJsTestRunConfiguration configuration(Project project) {
        RunnerAndConfigurationSettings settings = RunManager.getInstance(project)
                .createConfiguration("node:test", NodeJsTestRunConfigurationType.getInstance().getConfigurationFactories()[0]);
        return (NodeJsTestRunConfiguration) settings.getConfiguration();
    }

    private static RunContentDescriptor run(Project project, NodeJsTestRunConfiguration configuration) {
        // The configuration is wrapped in new settings made by its own factory before it runs.
        RunnerAndConfigurationSettings settings = RunManager.getInstance(project).createConfiguration(configuration, configuration.getFactory());
        ProgramRunnerUtil.execute(project, settings, DefaultRunExecutor.getRunExecutorInstance());
        Ide.awaitRuns(project);
        List<RunContentDescriptor> all = RunContentManager.getInstance(project).getAllDescriptors();
        // Returns null when no descriptor exists.
        return all.isEmpty() ? null : all.getLast();
    }

    /**
     * Walks every PSI element as the Jest test's markers does, but keeps only the infos.
     */
    private static List<RunLineMarkerContributor.Info> markers(PsiFile file) {
        TypeScriptTestFileLineMarkerProvider provider = new TypeScriptTestFileLineMarkerProvider();
        List<RunLineMarkerContributor.Info> infos = new ArrayList<>();
        for (PsiElement element : PsiTreeUtil.findChildrenOfType(file, PsiElement.class)) {
            RunLineMarkerContributor.Info info = provider.getInfo(element);
            if (info != null) infos.add(info);
        }
        return infos;
    }

    /** The results tree as "name OUTCOME[: first line of message] (children)". */
    private static String tree(RunContentDescriptor descriptor) {
        SMTestProxy root = ((SMTRunnerConsoleView) descriptor.getExecutionConsole()).getResultsViewer().getTestsRootNode();
        return root.getChildren().stream().map(NodeTestRunTest::node).collect(Collectors.joining(", "));
    }

    private static String node(SMTestProxy p) {
        // Unlike the Jest test's node, this shows any error message, whether or not the node is a
        // defect.
        String message = p.getErrorMessage() == null ? "" : ": " + p.getErrorMessage().lines().findFirst().orElse("");
        String children = p.getChildren().stream().map(NodeTestRunTest::node).collect(Collectors.joining(", "));
        return p.getName() + " " + p.getOutcome() + message + (children.isEmpty() ? "" : " (" + children + ")");
    }
}
