/*
 * Checks the rules that debug adapter runs rest on, without running a debuggee. It compares the
 * JSON launch arguments DAPUtils builds for Jest, node:test and browsers, field by field. It
 * checks that the server definition and its file mapping appear only while adapters are enabled.
 * It also checks what the DAP editor accepts and keeps, and what command line and parameters the
 * run state resolves. Finally it checks how DAPServerReadyTracker reads the ready line of a real
 * node process or fails when that process exits. Any project a test opens is cleaned up by close,
 * which disables the adapter servers and closes the project.
 */
package com.obriro.nodejs.dap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.ide.browsers.WebBrowser;
import com.intellij.ide.browsers.WebBrowserManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.obriro.nodejs.dap.configurations.DAPCommandLineState;
import com.obriro.nodejs.dap.configurations.DAPRunConfiguration;
import com.obriro.nodejs.dap.settings.DAPServerSettings;
import com.obriro.nodejs.test.tsx.TestRunFilterType;
import host.Ide;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the debug adapter runs rest on: launch parameters, server definitions, the editor and readiness. */
class DebugAdapterRulesTest {
    /**
     * The id of the DAP run configuration type, given to Ide.configuration.
     */
    static final String DAP = "com.obriro.nodejs.DAP";
    @TempDir
    Path dir;
    Project project;

    @AfterEach
    void close() {
        if (project == null) return;
        DAPAdapterManager.getInstance().rebuildDAPAdapterServers(project, false);
        Ide.close(project);
    }

    static Map<String, Object> json(String text) throws Exception {
        // Parses the generated JSON into plain maps and lists, so the fields can be compared with
        // List.of and Map.of equality.
        return DAPUtils.objectMapper.readValue(text, new TypeReference<Map<String, Object>>() {});
    }

    /** The launch arguments DAPUtils makes for Jest, node:test and a browser. */
    @Test
    void launchParameters() throws Exception {
        // DIRECTORY with no file: the reporter path becomes a --reporters argument, and the test
        // list file is passed through the environment, not as an argument.
        Map<String, Object> jest = json(DAPUtils.generateJestRunDapParameters(null, TestRunFilterType.DIRECTORY, null, Path.of("/t/l"), Path.of("/r.mjs")));
        assertEquals(List.of("node_modules/.bin/jest", "--testLocationInResults", "--no-verbose", "--runInBand", "--reporters=/r.mjs"), jest.get("args"));
        assertEquals(Map.of("OBRIRO_JEST_TEST_LIST_FILE", "/t/l"), jest.get("env"));
        // A TEST filter turns the file into --testPathPatterns and passes the name after -t with
        // its dot escaped, "a.b" becoming "a\\.b"; with no list file or reporter, neither
        // --reporters nor an env entry appears.
        assertEquals(List.of("node_modules/.bin/jest", "--testPathPatterns=/p/a.test.js", "-t", "a\\.b", "--testLocationInResults", "--no-verbose", "--runInBand"),
                json(DAPUtils.generateJestRunDapParameters("/p/a.test.js", TestRunFilterType.TEST, "a.b", null, null)).get("args"));
        Map<String, Object> tsx = json(DAPUtils.generateTestRunDapParameters("/p/a.test.ts", TestRunFilterType.SUITE, "math (x)"));
        // With a SUITE filter, "math (x)" becomes a name pattern with both parentheses escaped,
        // and the file comes last after the options.
        assertEquals(List.of("--test", "--test-name-pattern=math \\(x\\)", "/p/a.test.ts"), tsx.get("args"));
        assertEquals("--import=tsx", ((List<?>) tsx.get("runtimeArgs")).getFirst());
        // TEST_FILE with no file leaves only --test: the name "x" adds no pattern.
        assertEquals(List.of("--test"), json(DAPUtils.generateTestRunDapParameters(null, TestRunFilterType.TEST_FILE, "x")).get("args"));

        // An empty file serves as the Chrome executable; only its path ends up in the parameters.
        Path exe = Files.writeString(dir.resolve("chrome"), "");
        System.setProperty("browser.chrome.path", exe.toString());
        try {
            List<Object> types = new ArrayList<>();
            for (WebBrowser b : WebBrowserManager.getInstance().getBrowsers()) {
                types.add(json(DAPUtils.generateDapParameters("http://h/", b.getId().toString())).get("type"));
            }
            // The expected list follows the order in which the manager returns its browsers: the
            // first two get pwa-chrome and pwa-msedge, and the third gets no type.
            assertEquals(Arrays.asList("pwa-chrome", "pwa-msedge", null), types);
            Map<String, Object> chrome = json(DAPUtils.generateDapParameters("http://h/", WebBrowserManager.getInstance().getBrowsers().getFirst().getId().toString()));
            // Chrome launch arguments carry the request kind, the URL, the workspace web root and
            // the executable path from the property.
            assertEquals(List.of("launch", "http://h/", "${workspaceFolder}", exe.toString()),
                    List.of(chrome.get("request"), chrome.get("url"), chrome.get("webRoot"), chrome.get("runtimeExecutable")));
        } finally {
            System.clearProperty("browser.chrome.path");
        }
    }

    /** Behind the licence the configurations' server is made from the template, kept in the settings and serves JS/TS only. */
    @Test
    void serverDefinitionsAndMappings() throws Exception {
        // Empty files are enough, since only the file type is used when matching.
        for (String f : List.of("a.js", "b.ts", "c.json")) Files.writeString(dir.resolve(f), "");
        project = Ide.open(dir.toString(), false);
        RunManager runManager = RunManager.getInstance(project);
        runManager.addConfiguration(Ide.configuration(project, DAP, new String[0]));
        // A second, non-DAP configuration is added so the count checked after disabling shows that
        // one configuration stays.
        runManager.addConfiguration(Ide.configuration(project, "com.obriro.nodejs.NpmRunConfiguration", new String[0]));
        DAPAdapterManager manager = DAPAdapterManager.getInstance();
        // Enabling builds the server with the id vscode-js-debug; it then serves the .js and .ts
        // files but not the .json one.
        manager.rebuildDAPAdapterServers(project, true);
        assertEquals("JavaScript Debugger", manager.getDAPServerById("vscode-js-debug").getName());
        assertEquals(List.of(true, true, false), List.of("a.js", "b.ts", "c.json").stream().map(f -> manager.isSupportedFile(
                LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(f)), project)).toList());

        manager.rebuildDAPAdapterServers(project, false);
        // Disabling removes the server, clears the stored server settings and leaves one
        // configuration; a.js is then no longer supported.
        assertNull(manager.getDAPServerById("vscode-js-debug"));
        assertTrue(DAPServerSettings.getInstance().getSettings().isEmpty());
        assertEquals(1, runManager.getAllSettings().size());
        assertFalse(manager.isSupportedFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("a.js")), project));
    }

    /** The editor refuses an empty file, waits for the ready line, keeps the installer configuration and picks TypeScript
     *  by tsconfig.json; the adapter's command line and launch arguments are resolved from what it applied. */
    @Test
    @SuppressWarnings("unchecked")
    void editorAndDescriptor() throws Exception {
        // The tsconfig.json makes the state pick TypeScript, which shows up below as the
        // --import=tsx runtime argument.
        Files.writeString(dir.resolve("tsconfig.json"), "{}");
        project = Ide.open(dir.toString(), false);
        RunnerAndConfigurationSettings settings = Ide.configuration(project, DAP, new String[0]);
        DAPRunConfiguration configuration = (DAPRunConfiguration) settings.getConfiguration();
        // Set outside the editor, so the check after resetFrom and applyTo shows that the editor
        // keeps the value rather than overwriting it.
        configuration.setInstallerConfiguration("{\"kept\":true}");
        SettingsEditor<DAPRunConfiguration> editor = (SettingsEditor<DAPRunConfiguration>) configuration.getConfigurationEditor();
        editor.resetFrom(configuration);
        // With no file set, applying fails with this message.
        assertEquals("The file to run is not set", assertThrows(ConfigurationException.class, () -> editor.applyTo(configuration)).getMessage());
        configuration.setFile(dir.resolve("a.ts").toString());
        editor.resetFrom(configuration);
        editor.applyTo(configuration);
        assertEquals("{\"kept\":true}", configuration.getInstallerConfiguration());

        // The interpreter is cleared, yet the command line still gets an executable node path, as
        // checked below.
        configuration.setInterpreter("");
        // HOME is overridden with parent variables passed, and the override has to reach the
        // adapter's environment.
        configuration.setEnvData(EnvironmentVariablesData.create(Map.of("HOME", dir.toString()), true));
        DAPCommandLineState state = (DAPCommandLineState) configuration.getState(DefaultDebugExecutor.getDebugExecutorInstance(),
                new ExecutionEnvironment(DefaultDebugExecutor.getDebugExecutorInstance(), ProgramRunnerUtil.getRunner(DefaultDebugExecutor.EXECUTOR_ID, configuration), settings, project));
        GeneralCommandLine commandLine = state.getServerDescriptor().createCommandLine();
        assertTrue(Files.isExecutable(Path.of(commandLine.getExePath())), commandLine.getExePath());
        // The adapter script is the first parameter, and the server port, as text, is the last.
        assertTrue(commandLine.getParameters().getFirst().endsWith("/js-debug/src/dapDebugServer.js"), commandLine.toString());
        assertEquals(String.valueOf(state.getServerDescriptor().getServerPort()), commandLine.getParameters().getLast());
        assertEquals(dir.toString(), commandLine.getEnvironment().get("HOME"));
        Map<String, Object> parameters = state.getDAPParameters();
        // Launch parameters: the file as program, the project folder as cwd, pwa-node as type and
        // tsx as the runtime import; the server waits by TRACE with a 10000 connect timeout.
        assertEquals(List.of(dir.resolve("a.ts").toString(), dir.toString(), "pwa-node", List.of("--import=tsx"), ServerWaitStrategy.TRACE, 10000),
                List.of(parameters.get("program"), parameters.get("cwd"), parameters.get("type"), parameters.get("runtimeArgs"),
                        state.getServerDescriptor().getServerWaitStrategy(), state.getServerDescriptor().getConnectTimeout()));
    }

    /** The ready line gives the address and port; an adapter that exits first fails the wait. */
    @Test
    void readiness() throws Exception {
        // Node prints an unrelated line before the ready line, so the tracker has to skip output
        // that lacks the prefix.
        OSProcessHandler ready = new OSProcessHandler(new GeneralCommandLine("node", "-e",
                "console.log('starting'); console.log('Debug server listening at 127.0.0.1:4711')"));
        DAPServerReadyTracker tracker = new DAPServerReadyTracker(ready, ServerWaitStrategy.TRACE, "Debug server listening at ", 10000, null, 1);
        ready.startNotify();
        tracker.track();
        tracker.get(10, TimeUnit.SECONDS);
        assertEquals(List.of("127.0.0.1", 4711), List.of(tracker.getAddress(), tracker.getPort()));

        // This process exits with code 3 without ever printing the ready text.
        OSProcessHandler exits = new OSProcessHandler(new GeneralCommandLine("node", "-e", "process.exit(3)"));
        DAPServerReadyTracker failed = new DAPServerReadyTracker(exits, ServerWaitStrategy.TRACE, "listening", 0, null, null);
        exits.startNotify();
        failed.track();
        // The exit ends the wait with an ExecutionException naming the exit code, instead of a
        // timeout.
        assertTrue(assertThrows(ExecutionException.class, () -> failed.get(10, TimeUnit.SECONDS)).getMessage().contains("exited with code 3"));
    }
}
