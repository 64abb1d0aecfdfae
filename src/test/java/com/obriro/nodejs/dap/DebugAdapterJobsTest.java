/*
 * Runs npm, Jest, node:test, DAP and browser-debug configurations the way the host starts them,
 * through its Run or Debug executor. It then checks what the consoles printed or, for tests, the
 * result tree. Each test opens its project in the temporary folder or a fixture folder and stores
 * it in project. The close method uses that field after every test to rebuild the adapter servers
 * as disabled and close the project. All runs go through run, which adds the settings to the run
 * manager, executes them, waits for every run to end and returns the captured console text.
 */
package com.obriro.nodejs.dap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.ide.plugins.PluginLoader;
import com.intellij.openapi.project.Project;
import com.obriro.nodejs.npm.NpmJobsTest;
import host.Ide;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** J12 to J14: runs that go through the debug adapter, started as the host starts them. */
class DebugAdapterJobsTest {
    /**
     * Made absolute because the path is handed to Ide.open and written into workingDirectory
     * parameters, where a relative path would depend on the current folder.
     */
    static final Path FIXTURES = Path.of("src/test/fixtures").toAbsolutePath();
    @TempDir
    Path dir;
    /**
     * Null until a test opens a project; close skips its teardown in that case.
     */
    Project project;

    @AfterEach
    void close() {
        if (project == null) return;
        // Rebuilding with false removes the adapter servers, as DebugAdapterRulesTest checks, so a
        // test that enabled them leaves none behind for the next test.
        DAPAdapterManager.getInstance().rebuildDAPAdapterServers(project, false);
        Ide.close(project);
    }

    /** Runs the settings, waits for the runs to end, checks the adapter ended too and gives what the consoles printed. */
    String run(RunnerAndConfigurationSettings settings, String executor) {
        // Everything the block causes to be printed comes back as text, which run both returns and
        // uses as the failure message.
        String text = NpmJobsTest.printed(() -> {
            RunManager.getInstance(project).addConfiguration(settings);
            ProgramRunnerUtil.execute(project, settings, Ide.executor(executor));
            // Blocks until the runs are over, so the check below sees the final state of the
            // process handler.
            Ide.awaitRuns(project);
        });
        assertTrue(last().getProcessHandler().isProcessTerminated(), text);
        return text;
    }

    RunContentDescriptor last() {
        // The last of all descriptors is taken to be the run just started.
        return RunContentManager.getInstance(project).getAllDescriptors().getLast();
    }

    /** J12: Debug on an npm configuration, its parameters made by its editor, runs the script through the adapter. */
    @Test
    void npmDebugRunsTheScriptThroughTheAdapter() throws Exception {
        Files.writeString(dir.resolve("package.json"), "{\"scripts\": {\"hello\": \"node hello.js\"}}");
        // npm sets npm_lifecycle_event to the name of the script it runs, so the expected line is
        // "hello from hello".
        Files.writeString(dir.resolve("hello.js"), "console.log('hello from', process.env.npm_lifecycle_event)");
        project = Ide.open(dir.toString(), false);
        RunnerAndConfigurationSettings settings = Ide.configuration(project, "com.obriro.nodejs.NpmRunConfiguration",
                new String[]{"workingDirectory=" + dir, "selectedScriptName=hello"});
        // Applies the configuration through its editor, so the parameters used are the ones the
        // editor produced.
        assertTrue(Ide.pressOk(settings));
        String out = run(settings, "Debug");
        assertTrue(out.contains("Debug server listening at 127.0.0.1:") && out.contains("\nhello from hello\n")
                && out.contains("Process finished with exit code 0"), out);
    }

    /** J12: Debug on a Jest and on a node:test configuration runs the file's tests through the adapter and fills the tree. */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "jest | com.obriro.nodejs.JestTestRunner | math.test.js | math.test.js FAILED (math FAILED (adds PASSED,"
                    + " divides (by zero) FAILED, rounds IGNORED), add is a function PASSED)",
            "tsx  | com.obriro.nodejs.TestRunner     | math.test.ts | math FAILED (adds PASSED, subtracts FAILED, divides IGNORED)"})
    void testDebugRunsFillTheTree(String fixture, String type, String file, String tree) {
        Path folder = FIXTURES.resolve(fixture);
        project = Ide.open(folder.toString(), false);
        // A TEST_FILE filter with testScope set to the file runs every test in that one file.
        run(Ide.configuration(project, type, new String[]{"workingDirectory=" + folder, "testScope=" + file, "testRunFilterType=TEST_FILE"}), "Debug");
        SMTestProxy root = ((SMTRunnerConsoleView) last().getExecutionConsole()).getResultsViewer().getTestsRootNode();
        // The top-level nodes are joined with ", " in the same form node gives each one, so the
        // whole tree is compared as a single string.
        assertEquals(tree, root.getChildren().stream().map(DebugAdapterJobsTest::node).collect(Collectors.joining(", ")));
    }

    static String node(SMTestProxy p) {
        String children = p.getChildren().stream().map(DebugAdapterJobsTest::node).collect(Collectors.joining(", "));
        // A leaf gives just "adds PASSED"; a parent wraps its joined children, as in "math FAILED
        // (adds PASSED, subtracts FAILED, divides IGNORED)".
        return p.getName() + " " + p.getOutcome() + (children.isEmpty() ? "" : " (" + children + ")");
    }

    /** J13: behind the licence, the registered producer makes a DAP configuration of a .js and a .ts file, which runs. */
    @Test
    @SuppressWarnings("unchecked")
    void dapConfigurationFromContextRunsTheFile() throws Exception {
        // node_modules links to the tsx fixture's packages, so b.ts can be run as TypeScript from
        // this temporary folder.
        Files.createSymbolicLink(dir.resolve("node_modules"), FIXTURES.resolve("tsx/node_modules"));
        Files.writeString(dir.resolve("a.js"), "console.log('js', 6 * 7)");
        Files.writeString(dir.resolve("b.ts"), "const n: number = 6 * 7;\nconsole.log('ts', n);");
        project = Ide.open(dir.toString(), false);
        // The first registered runConfigurationProducer is taken as the DAP producer.
        LazyRunConfigurationProducer<?> producer = (LazyRunConfigurationProducer<?>)
                PluginLoader.extensions("com.intellij.runConfigurationProducer").getFirst().getInstance();
        // Before the servers are rebuilt as enabled, the producer offers no configuration for
        // a.js.
        assertNull(producer.createConfigurationFromContext(context("a.js")));
        DAPAdapterManager.getInstance().rebuildDAPAdapterServers(project, true);
        // Each row holds a file, an executor and the expected line: a.js runs under Run and b.ts
        // under Debug, and both print 6 * 7 = 42.
        for (String[] c : List.of(new String[]{"a.js", "Run", "js 42"}, new String[]{"b.ts", "Debug", "ts 42"})) {
            RunnerAndConfigurationSettings settings = producer.createConfigurationFromContext(context(c[0]));
            // The produced configuration is named after the file.
            assertEquals(c[0], settings.getName());
            String out = run(settings, c[1]);
            assertTrue(out.contains("\n" + c[2] + "\n") && out.contains("Process finished with exit code 0"), out);
        }
    }

    /** J13: a node option before the adapter's script in a DAP configuration's command reaches node. */
    @Test
    void nodeOptionsInTheAdapterCommandReachNode() throws Exception {
        Files.writeString(dir.resolve("a.js"), "console.log('js', 6 * 7)");
        Files.writeString(dir.resolve("pre.js"), "console.log('preloaded')");
        project = Ide.open(dir.toString(), false);
        // The command places node's --require option before the adapter's script; the ${port} at
        // the end is left unexpanded in the parameter.
        RunnerAndConfigurationSettings settings = Ide.configuration(project, "com.obriro.nodejs.DAP", new String[]{"file=" + dir.resolve("a.js"),
                "command=node --require " + dir.resolve("pre.js") + " >>/js-debug/src/dapDebugServer.js ${port}"});
        assertTrue(Ide.pressOk(settings));
        String out = run(settings, "Debug");
        // "preloaded" can only come from pre.js, so seeing it shows the option reached the node
        // that ran a.js.
        assertTrue(out.contains("\npreloaded\n") && out.contains("\njs 42\n"), out);
    }

    ConfigurationContext context(String file) {
        return new ConfigurationContext(Ide.psiFile(project, dir.resolve(file).toString()));
    }

    /** J14: a browser debug configuration starts the browser (its executable a setting) on the URL through the adapter. */
    @Test
    void browserDebugStartsTheBrowserOnTheUrl() throws Exception {
        Path browser = dir.resolve("browser.sh"), seen = dir.resolve("seen");
        // The script writes each argument it receives on its own line into seen and prints
        // "browser started", so the test can check both the launch and the arguments.
        Files.writeString(browser, "#!/bin/sh\nprintf '%s\\n' \"$@\" > '" + seen + "'\necho browser started\n");
        assertTrue(browser.toFile().setExecutable(true));
        // The browser.chrome.path property points the browser's executable at the script; it is
        // cleared in finally so later tests see no override.
        System.setProperty("browser.chrome.path", browser.toString());
        try {
            project = Ide.open(dir.toString(), false);
            RunnerAndConfigurationSettings settings = Ide.configuration(project, "com.obriro.nodejs.BrowserDebug",
                    new String[]{"uri=http://127.0.0.1:9/page"});
            assertTrue(Ide.pressOk(settings));
            assertTrue(run(settings, "Debug").contains("\nbrowser started\n"));
            List<String> args = Files.readAllLines(seen);
            // The URL is expected as the last argument, and a separate --user-data-dir argument is
            // expected among the others.
            assertEquals("http://127.0.0.1:9/page", args.getLast());
            assertTrue(args.stream().anyMatch(a -> a.startsWith("--user-data-dir=")), args.toString());
        } finally {
            System.clearProperty("browser.chrome.path");
        }
    }
}
