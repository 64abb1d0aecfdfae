/*
 * Runs npm run configurations end to end in a host IDE opened on a temporary folder, and captures
 * what the consoles print by redirecting the standard streams. app() writes a package.json with
 * two scripts and opens the project. It must come before run, output or lastExitCode, because all
 * of them read the project field; close shuts that project after every test. Other tests cover the
 * configuration check, the combo boxes the editor builds, the gutter markers on package.json
 * script keys, and the script listing read from package.json. printed and editorCombos are public
 * and static so other test classes can call them.
 */
package com.obriro.nodejs.npm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.obriro.nodejs.interpreter.NodeJsInterpreterManager;
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef;
import com.obriro.nodejs.npm.configuration.NpmRunConfiguration;
import com.obriro.nodejs.utils.NpmScriptsUtil;
import host.Ide;
import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J3-J5: npm configurations run as the host runs them, their editor, and the Run markers of package.json. */
public class NpmJobsTest {
    /**
     * Configuration type id that run and the check and editor tests pass to Ide.configuration.
     */
    static final String TYPE = "com.obriro.nodejs.NpmRunConfiguration";
    /**
     * JUnit gives a fresh folder to each test; app() builds the project under dir/app, and some
     * tests add sibling folders.
     */
    @TempDir
    Path dir;
    Project project;

    /**
     * Runs after each test. The null check covers a test that fails before app() has opened a
     * project.
     */
    @AfterEach
    void close() {
        if (project != null) Ide.close(project);
    }

    /** A project folder whose package.json has the scripts hello (prints its arguments) and fail (throws). */
    Path app() throws Exception {
        Path app = Files.createDirectories(dir.resolve("app"));
        // The two scripts, hello and fail, are the ones run by name and marked in the gutter in
        // the tests below.
        Files.writeString(app.resolve("package.json"), """
                {
                  "name": "app",
                  "scripts": {
                    "hello": "node hello.js",
                    "fail": "node fail.js"
                  },
                  "config": { "port": "80" }
                }""");
        // Prints 'hello' followed by the script arguments joined with '|'. The arguments ' "a b"
        // c' therefore print 'hello a b|c', and no arguments print 'hello ' with a trailing space.
        Files.writeString(app.resolve("hello.js"), "console.log('hello', process.argv.slice(2).join('|'));");
        Files.writeString(app.resolve("fail.js"), "function f() { throw new Error('boom'); }\nf();");
        project = Ide.open(app.toString(), false);
        return app;
    }

    /** What the host printed, on standard output and standard error, while work ran. */
    public static String printed(Runnable work) {
        // Both original streams are kept so the finally block can restore them even when work
        // throws.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // One autoflushing UTF-8 stream takes both outputs, so error lines land in the same buffer
        // in the order they were printed.
        PrintStream both = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        System.setOut(both);
        System.setErr(both);
        try {
            work.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /** Runs what start starts, waits for the runs to end and gives what the consoles printed. */
    String output(Runnable start) {
        return printed(() -> {
            start.run();
            // Waits for every run that start began, so the buffer holds the whole console output
            // before printed restores the streams.
            Ide.awaitRuns(project);
        });
    }

    String run(String... options) {
        // Builds settings of TYPE from the key=value options, registers them with RunManager, and
        // runs them with the Run executor; the method returns the captured console text.
        RunnerAndConfigurationSettings settings = Ide.configuration(project, TYPE, options);
        RunManager.getInstance(project).addConfiguration(settings);
        return output(() -> ProgramRunnerUtil.execute(project, settings, Ide.executor("Run")));
    }

    Integer lastExitCode() {
        // Reads the exit code of the newest run content descriptor, so it is meaningful only after
        // output has waited for the run to end.
        return RunContentManager.getInstance(project).getAllDescriptors().getLast().getProcessHandler().getExitCode();
    }

    @Test
    void runConfigurationRunsTheScriptWithTheProjectInterpreterAndLinksTheStackTrace() throws Exception {
        Path app = app();
        // the project's interpreter lives in a mixed-case folder; the configuration names neither interpreter nor command
        Path bin = Files.createDirectories(dir.resolve("Node Home/bin"));
        // node and npm found on PATH are linked by their real paths into 'Node Home/bin', so the
        // interpreter path contains a space and capital letters.
        Path node = Files.createSymbolicLink(bin.resolve("node"), PathEnvironmentVariableUtil.findInPath("node").toPath().toRealPath());
        Files.createSymbolicLink(bin.resolve("npm"), PathEnvironmentVariableUtil.findInPath("npm").toPath().toRealPath());
        // Only the project-level interpreter is set; the run options below name none.
        NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create(node.toString()));

        // The option ' "a b" c' must reach hello.js as two arguments, 'a b' and 'c', which hello
        // prints joined as 'a b|c'.
        String out = run("selectedScriptName=hello", "workingDirectory=" + app, "arguments= \"a b\" c");
        assertTrue(out.contains("\nhello a b|c\n"), out);
        assertEquals(0, lastExitCode());

        String fail = app.resolve("fail.js").toString();
        out = run("command=run", "selectedScriptName=fail", "workingDirectory=" + app);
        assertTrue(out.contains("at f (" + fail + ":1:22) [link: " + fail + ":1:22]"), out);
        // The uncaught error ends the process with exit code 1.
        assertEquals(1, lastExitCode());
    }

    /** J4: the parent environment is passed on by default and kept out when the editor's box is unticked. */
    @Test
    void parentEnvironmentIsPassedUnlessUnticked() throws Exception {
        Path sub = Files.createDirectories(app().resolve("env"));
        // Takes the first all-capitals variable name of this process that is not in the excluded
        // list, and fails the test if no name qualifies.
        String name = System.getenv().keySet().stream() // one that npm does not set itself
                .filter(k -> k.matches("[A-Z][A-Z_]*") && !List.of("HOME", "PATH", "PWD", "EDITOR", "NODE").contains(k)).findFirst().orElseThrow();
        Files.writeString(sub.resolve("package.json"), "{\"scripts\": {\"show\": \"node -p process.env." + name + "\"}}");
        String out = run("selectedScriptName=show", "workingDirectory=" + sub);
        // node -p prints the variable's value, so with the parent environment passed the run shows
        // this process's value.
        assertTrue(out.contains("\n" + System.getenv(name) + "\n"), out);
        out = run("selectedScriptName=show", "workingDirectory=" + sub, "passParentEnv=false");
        // With passParentEnv=false the variable is absent, so node -p prints 'undefined'.
        assertTrue(out.contains("\nundefined\n"), out);
    }

    @Test
    void configurationCheckRefusesAnEmptyWorkingDirectoryOrCommand() throws Exception {
        app();
        // A configuration built with no options has the run command but no working directory, so
        // the check fails on the directory first.
        NpmRunConfiguration configuration = (NpmRunConfiguration) Ide.configuration(project, TYPE, new String[0]).getConfiguration();
        assertEquals("run", configuration.getCommand());
        assertEquals("Working directory must be specified",
                assertThrows(RuntimeConfigurationError.class, configuration::checkConfiguration).getMessage());
        // Once a directory is set, an empty command is the error the check reports.
        configuration.setWorkingDirectory(dir.toString());
        configuration.setCommand("");
        assertEquals("Npm command must be specified",
                assertThrows(RuntimeConfigurationError.class, configuration::checkConfiguration).getMessage());
    }

    /** Each combo box of a component tree as the host's edit command shows it: its items, opened, and its selection. */
    static List<String> combos(Component c) {
        // Labels a combo with its class's simple name followed by the text of Ide.comboItems, for
        // example 'ComboBox items=[build, lint] selected=lint'.
        if (c instanceof JComboBox<?> b) return List.of(b.getClass().getSimpleName() + Ide.comboItems(b));
        // Walks containers depth first, children in component order; a leaf that is not a combo
        // adds nothing.
        return c instanceof Container k ? Arrays.stream(k.getComponents()).flatMap(child -> combos(child).stream()).toList() : List.of();
    }

    public static List<String> editorCombos(RunnerAndConfigurationSettings settings) {
        @SuppressWarnings("unchecked")
        SettingsEditor<NpmRunConfiguration> editor = (SettingsEditor<NpmRunConfiguration>) settings.getConfiguration().getConfigurationEditor();
        // getComponent comes before resetFrom, so the editor's fields exist when the
        // configuration's values are copied into them.
        JComponent component = editor.getComponent();
        editor.resetFrom((NpmRunConfiguration) settings.getConfiguration());
        return combos(component);
    }

    @Test
    void editorListsTheScriptsOfTheWorkingDirectory() throws Exception {
        app();
        Path sub = Files.createDirectories(dir.resolve("app/sub"));
        Files.writeString(sub.resolve("package.json"), "{\"scripts\": {\"build\": \"tsc\", \"lint\": \"eslint .\"}}");
        List<String> combos = editorCombos(Ide.configuration(project, TYPE, new String[]{"workingDirectory=" + sub, "selectedScriptName=lint"}));
        // The script combo must offer build and lint from sub's package.json rather than hello and
        // fail from the project root, with lint selected from the options.
        assertTrue(combos.contains("ComboBox items=[build, lint] selected=lint"), combos.toString());
    }

    @Test
    void gutterMarksEachScriptKeyAndRunsItsScript() throws Exception {
        Path app = app();
        // other.json also holds a scripts object, but it must get no markers.
        Files.writeString(app.resolve("other.json"), "{\"scripts\": {\"x\": \"y\"}}");
        List<Ide.Marker> markers = Ide.markers(project, Ide.psiFile(project, app.resolve("package.json").toString()));
        // One marker on each quoted script key of package.json, in file order.
        assertEquals(List.of("\"hello\"", "\"fail\""), markers.stream().map(m -> m.element().getText()).toList());
        assertTrue(Ide.markers(project, Ide.psiFile(project, app.resolve("other.json").toString())).isEmpty());

        // Performs the first action of the hello marker against package.json. The console must
        // name the run '[Run] npm [hello]' and show hello's output with no arguments.
        String out = output(() -> Ide.perform(markers.getFirst().info().actions[0], project,
                LocalFileSystem.getInstance().findFileByNioFile(app.resolve("package.json"))));
        assertTrue(out.contains("[Run] npm [hello]") && out.contains("\nhello \n"), out);
        assertEquals(0, lastExitCode());
    }

    @Test
    void scriptListingReadsTheScriptsObjectOfPackageJsonOnly() throws Exception {
        Path app = app();
        // Script values come back as their JSON source text, quotes included.
        assertEquals(Map.of("hello", "\"node hello.js\"", "fail", "\"node fail.js\""),
                NpmScriptsUtil.INSTANCE.findScripts(project, LocalFileSystem.getInstance().findFileByNioFile(app)));
        // A scripts value that is not an object, a file with no scripts key, and a top-level array
        // each yield no names.
        for (String json : List.of("{\"scripts\": \"x\"}", "{\"name\": \"x\"}", "[]")) {
            // The folder name includes the JSON's hash code, so each case gets its own folder.
            Path other = Files.createDirectories(dir.resolve("o" + json.hashCode()));
            Files.writeString(other.resolve("package.json"), json);
            assertTrue(NpmScriptsUtil.INSTANCE.findScriptNames(project, LocalFileSystem.getInstance().findFileByNioFile(other)).isEmpty(), json);
        }
        // dir itself has no package.json, so it yields no names.
        assertTrue(NpmScriptsUtil.INSTANCE.findScriptNames(project, LocalFileSystem.getInstance().findFileByNioFile(dir)).isEmpty());
    }
}
