/*
 * Drives Jest through the plugin's run configuration, gutter markers, test-tree action and
 * project-view action on one project opened once for the whole class. It also checks the pieces
 * behind them: mapping a tree node to a scope, escaping the name pattern, building the jest
 * arguments, and the status registry. Runs are compared as strings that lastTree and node build
 * from the newest run's console tree. Because the project is shared, earlier runs leave
 * descriptors and marker states behind, and the assertions read only the last run.
 */
package com.obriro.nodejs.test.jest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.lineMarker.RunLineMarkerContributor;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.icons.AllIcons.RunConfigurations.TestState;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.obriro.nodejs.interpreter.NodeJsInterpreterManager;
import com.obriro.nodejs.test.tsx.TestRunFilterType;
import host.Ide;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J6 to J9: Jest runs, gutter markers, tree and project-view actions on the test project src/test/fixtures/jest. */
class JestJobsTest {
    private static final Path FIXTURE = Path.of("src/test/fixtures/jest").toAbsolutePath();
    /**
     * Expected tree of math.test.js. A failed test carries the first line of its message, and the
     * ignored 'rounds' shows none, because node adds messages only for defects.
     */
    private static final String MATH = "math.test.js FAILED (math FAILED (adds PASSED, divides (by zero) FAILED: "
            + "Error: expect(received).toBe(expected) // Object.is equality, rounds IGNORED), add is a function PASSED)";
    /**
     * Every test in strings.test.js passes; 'trim' is a nested describe that holds 'drops spaces'.
     */
    private static final String STRINGS = "strings/strings.test.js PASSED (strings PASSED (upper case PASSED, trim PASSED (drops spaces PASSED)))";
    private static Project project;

    /**
     * One project serves every test in the class; it is opened before the first and closed after
     * the last.
     */
    @BeforeAll
    static void open() {
        project = Ide.open(FIXTURE.toString(), false);
    }

    @AfterAll
    static void close() {
        Ide.close(project);
    }


    /** J7: markers on each describe/it/test call only; Run on one test runs it alone and the icons follow. */
    @Test
    void gutterRunsOneTestAndTheIconsFollow() {
        // markers asks the provider about every PSI element of math.test.js and keeps the elements
        // that get a marker.
        PsiFile file = Ide.psiFile(project, FIXTURE.resolve("math.test.js").toString());
        List<PsiElement> elements = new ArrayList<>();
        List<RunLineMarkerContributor.Info> markers = markers(file, elements);
        // Only the call names get markers, in file order: describe, it, it, test.
        assertEquals(List.of("describe", "it", "it", "test"), elements.stream().map(PsiElement::getText).toList());
        // The third marker belongs to the second it, 'divides (by zero)', so the run must hold
        // that test alone under its describe.
        Ide.perform(markers.get(2).actions[0], project, file.getVirtualFile());
        Ide.awaitRuns(project);
        assertEquals("math.test.js FAILED (math FAILED (divides (by zero) FAILED: "
                + "Error: expect(received).toBe(expected) // Object.is equality))", lastTree());
        // Afterwards the failed test and its describe show the red icon, and the two tests that
        // did not run keep the Run icon.
        assertEquals(List.of(TestState.Red2, TestState.Run, TestState.Red2, TestState.Run),
                markers(file, new ArrayList<>()).stream().map(i -> i.icon).toList());
    }

    /** J6 and J8: a configuration on the folder and on one file runs jest there and shows the tree; re-running the
     *  root of the last tree runs every file again, re-running a file, a suite or a test node just that part. */
    @Test
    void configurationRunsShowTheResultsTreeAndTreeActionsRunTheChosenNode() throws Exception {
        // A DIRECTORY run on the project folder covers both test files, math first.
        assertEquals(MATH + ", " + STRINGS, run(TestRunFilterType.DIRECTORY, FIXTURE.toString()));
        // Re-running the root node of the last tree runs every file again.
        Ide.performOnTestNode(project, "NodeJs.JestTreeRun", "[root]");
        assertEquals(MATH + ", " + STRINGS, lastTree());
        // The TEST_FILE scope is given relative to the project folder.
        assertEquals(STRINGS, run(TestRunFilterType.TEST_FILE, "strings/strings.test.js"));
        Ide.performOnTestNode(project, "NodeJs.JestTreeRun", "trim");
        // Re-running the suite trim leaves only trim and its test under strings.
        assertEquals("strings/strings.test.js PASSED (strings PASSED (trim PASSED (drops spaces PASSED)))", lastTree());
        Ide.performOnTestNode(project, "NodeJs.JestTreeRun", "drops spaces");
        // Re-running one test gives the same tree shape as its suite, since trim holds only that
        // test; the run is named after the test.
        assertEquals("strings/strings.test.js PASSED (strings PASSED (trim PASSED (drops spaces PASSED)))", lastTree());
        assertEquals("drops spaces", RunContentManager.getInstance(project).getAllDescriptors().getLast().getDisplayName());
        Ide.performOnTestNode(project, "NodeJs.JestTreeRun", "strings/strings.test.js");
        // Re-running the file node restores the full tree of that file.
        assertEquals(STRINGS, lastTree());
    }

    /** J9: the project-view action runs a file's and a folder's tests, and is not offered for a folder without any. */
    @Test
    void projectViewActionRunsFileAndFolder() {
        var action = ActionManager.getInstance().getAction("NodeJs.JestRunTest");
        var fs = LocalFileSystem.getInstance();
        assertTrue(Ide.perform(action, project, fs.findFileByNioFile(FIXTURE.resolve("math.test.js"))));
        Ide.awaitRuns(project);
        assertEquals(MATH, lastTree());
        assertTrue(Ide.perform(action, project, fs.findFileByNioFile(FIXTURE.resolve("strings"))));
        Ide.awaitRuns(project);
        assertEquals(STRINGS, lastTree());
        assertFalse(Ide.perform(action, project, fs.findFileByNioFile(FIXTURE.resolve("lib"))));
    }

    /** A tree node maps to the file it lies in and a filter of its kind; the root without a location to the folder. */
    @Test
    void treeNodeToScope() {
        String file = FIXTURE.resolve("strings/strings.test.js").toString();
        // The tree is built by hand: the file node's location has no line, the suite's has a line,
        // and the test's has a line and a column.
        SMTestProxy root = new SMTestProxy.SMRootTestProxy();
        SMTestProxy fileNode = new SMTestProxy("strings/strings.test.js", true, "file://" + file);
        SMTestProxy suite = new SMTestProxy("trim", true, "file://" + file + ":6");
        SMTestProxy test = new SMTestProxy("drops spaces", false, "file://" + file + ":7:5");
        root.addChild(fileNode);
        fileNode.addChild(suite);
        suite.addChild(test);
        List<String> scopes = new ArrayList<>();
        // The last node is a fresh root with no location. It must become a DIRECTORY run of the
        // working folder with an empty test name.
        for (SMTestProxy node : List.of(fileNode, suite, test, new SMTestProxy.SMRootTestProxy())) {
            JestTestRunConfiguration c = new JestTreeRunAction().createConfiguration(project, node);
            // Each configuration is written as 'FILTER scope-file name in working-folder'. For the
            // root, the empty name leaves two spaces between 'jest' and 'in'.
            scopes.add(c.getTestRunFilterType() + " " + Path.of(c.getTestScope()).getFileName() + " " + c.getTestName()
                    + " in " + Path.of(c.getWorkingDirectory()).getFileName());
        }
        assertEquals(List.of("TEST_FILE strings.test.js strings/strings.test.js in jest", "SUITE strings.test.js trim in jest",
                "TEST strings.test.js drops spaces in jest", "DIRECTORY jest  in jest"), scopes);
        // isFileNode separates the file node from the suite below it.
        assertTrue(JestTestTreeNodes.isFileNode(fileNode) && !JestTestTreeNodes.isFileNode(suite));
    }

    /** The name pattern matches the name literally, and only test and suite runs narrow by it. */
    @Test
    void testNamePatternAndArguments() {
        // The name contains most regex metacharacters; once escaped it must match itself inside a
        // longer string.
        String name = "a.b*(c) [d] {e} | ^f$ \\ +?";
        assertTrue(Pattern.compile(JestTestNamePattern.escapeRegex(name)).matcher("x " + name).find());
        // An unescaped '.' would match the 'x' in 'axb', so finding no match shows that the dot
        // was escaped.
        assertFalse(Pattern.compile(JestTestNamePattern.escapeRegex("a.b")).matcher("axb").find());
        Path reporter = Path.of("r.mjs");
        // For a TEST run the arguments are jest, the path pattern, -t with the escaped name, then
        // fixed flags and the reporter.
        assertEquals("jest --testPathPatterns=/p/a.test.js -t a\\.b --testLocationInResults --no-verbose --reporters=r.mjs",
                String.join(" ", JestTestRunProcessComputable.buildTestArgs("/p/a.test.js", TestRunFilterType.TEST, reporter, "a.b")));
        // For a TEST_FILE run the third argument is --testLocationInResults, not -t, so no name
        // filter follows the path pattern.
        assertEquals(List.of("jest", "--testPathPatterns=/p/a.test.js", "--testLocationInResults"),
                Arrays.asList(JestTestRunProcessComputable.buildTestArgs("/p/a.test.js", TestRunFilterType.TEST_FILE, reporter, "a")).subList(0, 3));
        // A DIRECTORY scope is passed as a bare positional argument instead of --testPathPatterns.
        assertEquals(List.of("jest", "/p", "--testLocationInResults"),
                Arrays.asList(JestTestRunProcessComputable.buildTestArgs("/p", TestRunFilterType.DIRECTORY, reporter, "a")).subList(0, 3));
    }

    /** The registry: a session clears the file and marks the test running; a failure outlasts the finish; suites roll up. */
    @Test
    void statusRegistryFollowsTheEvents() {
        JestTestStatusRegistry registry = new JestTestStatusRegistry(project);
        JestTestSessionListener listener = new JestTestSessionListener(registry);
        String file = FIXTURE.resolve("math.test.js").toString();
        // Seeds an old PASSED entry so the test can see that beginning a session clears the file.
        registry.setStatus(file, "old", JestTestStatus.PASSED);
        // The registry's session is given the describe name in single quotes, while the lookups
        // below use it bare or double-quoted.
        registry.beginSession(file, "'math'");
        listener.beginSession(file);
        assertEquals(JestTestStatus.NOT_RUN, registry.getStatus(file, "old"));
        assertEquals(JestTestStatus.RUNNING, registry.getStatus(file, "math"));
        SMTestProxy suite = new SMTestProxy("math", true, "file://" + file + ":3");
        SMTestProxy failed = new SMTestProxy("divides (by zero)", false, "file://" + file + ":8");
        SMTestProxy passed = new SMTestProxy("adds", false, "file://" + file + ":4");
        SMTestProxy skipped = new SMTestProxy("rounds", false, "file://" + file + ":12");
        List.of(failed, passed, skipped).forEach(suite::addChild);
        // The events follow a run: divides starts, fails and finishes; adds only finishes; rounds
        // is ignored; then the suite finishes.
        listener.onTestStarted(failed);
        listener.onTestFailed(failed);
        listener.onTestFinished(failed);
        listener.onTestFinished(passed);
        listener.onTestIgnored(skipped);
        listener.onSuiteFinished(suite);
        // FAILED on divides survives its later finish event, a finish alone makes adds PASSED, and
        // the suite, looked up as "math" in double quotes, rolls up to FAILED from its failed
        // child.
        assertEquals(List.of(JestTestStatus.FAILED, JestTestStatus.PASSED, JestTestStatus.IGNORED, JestTestStatus.FAILED),
                List.of(registry.getStatus(file, "divides (by zero)"), registry.getStatus(file, "adds"),
                        registry.getStatus(file, "rounds"), registry.getStatus(file, "\"math\"")));
    }

    /**
     * Creates a Jest configuration with the project's interpreter and the given filter and scope,
     * runs it with the default Run executor, waits, and returns the flattened tree of the newest
     * run.
     */
    private static String run(TestRunFilterType filter, String scope) throws Exception {
        RunnerAndConfigurationSettings settings = RunManager.getInstance(project)
                .createConfiguration("Jest", JestTestRunConfigurationType.getInstance().getConfigurationFactories()[0]);
        JestTestRunConfiguration configuration = (JestTestRunConfiguration) settings.getConfiguration();
        configuration.setInterpreter(NodeJsInterpreterManager.getInstance(project).getInterpreter().getReferenceName());
        configuration.setTestRunFilterType(filter);
        configuration.setTestScope(scope);
        ProgramRunnerUtil.execute(project, settings, DefaultRunExecutor.getRunExecutorInstance());
        Ide.awaitRuns(project);
        return lastTree();
    }

    /**
     * Asks the marker provider about every PSI element of the file. It keeps each non-null info
     * and adds the element it belongs to at the same index of the caller's list.
     */
    private static List<RunLineMarkerContributor.Info> markers(PsiFile file, List<PsiElement> elements) {
        JestTestFileLineMarkerProvider provider = new JestTestFileLineMarkerProvider();
        List<RunLineMarkerContributor.Info> infos = new ArrayList<>();
        for (PsiElement element : PsiTreeUtil.findChildrenOfType(file, PsiElement.class)) {
            RunLineMarkerContributor.Info info = provider.getInfo(element);
            if (info == null) continue;
            infos.add(info);
            elements.add(element);
        }
        return infos;
    }

    /** The last run's tree as "name OUTCOME[: first line of message] (children)". */
    private static String lastTree() {
        // The newest descriptor is the run just awaited. Its console is cast to the SM test runner
        // view to reach the tree root, whose children are the file nodes.
        var console = (SMTRunnerConsoleView) RunContentManager.getInstance(project).getAllDescriptors().getLast().getExecutionConsole();
        return console.getResultsViewer().getTestsRootNode().getChildren().stream().map(JestJobsTest::node).collect(Collectors.joining(", "));
    }

    private static String node(SMTestProxy p) {
        // A message is added only for a defect, so an ignored test shows none even when it carries
        // one. Only the first line is kept, so stack traces stay out of the string.
        String message = p.getErrorMessage() == null || !p.isDefect() ? "" : ": " + p.getErrorMessage().lines().findFirst().orElse("");
        String children = p.getChildren().stream().map(JestJobsTest::node).collect(Collectors.joining(", "));
        return p.getName() + " " + p.getOutcome() + message + (children.isEmpty() ? "" : " (" + children + ")");
    }
}
