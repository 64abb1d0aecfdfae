/*
 * Exercises the plug-in's new-project generators without the wizard UI. A project is opened in a
 * JUnit temporary folder through the host's Ide helper, and Wizard supplies the generator and its
 * settings peer for a kind ("npm", "javascript" or "typescript"). generate runs the generation
 * inside NpmJobsTest.printed so that tests can check what the host printed. Other tests cover the
 * templates factory, the npm form's validation and fields, package-name rules checked against
 * bundle messages, and which process endings count as failures. Tests that open a project call
 * Ide.close as their last step.
 */
package com.obriro.nodejs.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.ide.util.projectWizard.WebProjectTemplate;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.platform.ProjectTemplate;
import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.npm.NpmJobsTest;
import com.obriro.nodejs.settings.ui.NodeJsInterpreterField;
import com.obriro.nodejs.settings.ui.NodePackageEditor;
import com.obriro.nodejs.settings.ui.NodePackageField;
import com.obriro.nodejs.templates.NodeJsTemplatesFactory;
import com.obriro.nodejs.utils.NodePlatformUtils;
import com.obriro.nodejs.wizard.generator.JsTsWebProjectGenerator;
import com.obriro.nodejs.wizard.generator.NpmPackageProjectGenerator;
import com.obriro.nodejs.wizard.ui.NpmPackageGeneratorPeer;
import host.Ide;
import host.Wizard;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.JComboBox;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** J15-J17: the new-project generators, called directly since the wizards stay behind the licence check. */
class NewProjectGeneratorsTest {

    /** Generates a project of the kind in the folder; returns what the host printed. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String generate(Path folder, String kind) {
        // Everything the host prints during the block is captured and returned, including the
        // "Opened ..." lines that callers look for.
        return NpmJobsTest.printed(() -> {
            Project project = Ide.open(folder.toString(), false);
            WebProjectTemplate generator = Wizard.generator(project, kind);
            ProjectGeneratorPeer<?> peer = Wizard.peer(generator, kind);
            // The default form must already be valid; a non-null validation result would mean the
            // form refuses to generate.
            assertNull(peer.validate());
            VirtualFile dir = LocalFileSystem.getInstance().findFileByNioFile(folder);
            // The project's first module is handed to the generator as the module to generate
            // into.
            generator.generateProject(project, dir, peer.getSettings(), ModuleManager.getInstance(project).getModules()[0]);
            // Waits for the runs that generation started, so each run's exit code is set before it
            // is read below.
            Ide.awaitRuns(project);
            var runs = RunContentManager.getInstance(project).getAllDescriptors();
            // Only the npm kind starts a run, and it must exit with 0; template kinds start none.
            // For example "npm" expects [0] and "typescript" expects [].
            assertEquals(kind.equals("npm") ? List.of(0) : List.of(), runs.stream().map(d -> d.getProcessHandler().getExitCode()).toList());
            Ide.close(project);
        });
    }

    @Test
    void npmInitWritesPackageJsonAndOpensIt(@TempDir Path folder) throws Exception {
        // toRealPath resolves links in the temporary folder's path so it matches the printed path;
        // it also fails if package.json was never written.
        assertTrue(generate(folder, "npm").contains("Opened " + folder.resolve("package.json").toRealPath()));
        // npm init names the package after the folder it ran in.
        assertTrue(Files.readString(folder.resolve("package.json")).contains("\"name\": \"" + folder.getFileName() + "\""));
    }

    @ParameterizedTest
    @CsvSource({"javascript, main.js", "typescript, main.ts"})
    void templateIsExtractedFilledAndItsMainFileOpened(String language, String main, @TempDir Path folder) throws Exception {
        assertTrue(generate(folder, language).contains("Opened " + folder.resolve(main).toRealPath()));
        String packageJson = Files.readString(folder.resolve("package.json"));
        assertTrue(packageJson.contains("\"name\": \"" + folder.getFileName() + "\""), packageJson);
        // Any "$" left in package.json would mean a template placeholder was not filled in.
        assertFalse(packageJson.contains("$"), packageJson);
    }

    @Test
    void templatesFactoryOffersBothGenerators() {
        ProjectTemplate[] templates = new NodeJsTemplatesFactory().createTemplates("JavaScript", new WizardContext(null));
        // List equality also checks order: the JavaScript/TypeScript generator must come before
        // the npm one.
        assertEquals(List.of(JsTsWebProjectGenerator.class, NpmPackageProjectGenerator.class),
                Arrays.stream(templates).map(Object::getClass).toList());
    }

    @Test
    void npmFormRefusesAMissingInterpreter(@TempDir Path folder) {
        Project project = Ide.open(folder.toString(), false);
        NpmPackageGeneratorPeer peer = (NpmPackageGeneratorPeer) Wizard.peer(Wizard.generator(project, "npm"), "npm");
        // Choosing "no interpreter" must make validate return the bundle's unspecified-interpreter
        // text instead of null.
        peer.getNodeJsInterpreterField().setInterpreterRef(NodeJsInterpreterField.NO_INTERPRETER_REF);
        assertEquals(NodeJsBundle.message("dialog.message.node.interpreter.unspecified.error.text"), peer.validate().message);
        Ide.close(project);
    }

    /** The npm form's fields: a picked interpreter is announced, a stored "pnpm" choice does not stand for npm, and a
     *  typed package path is the one taken. */
    @Test
    void npmFormFollowsItsFields(@TempDir Path folder) {
        Project project = Ide.open(folder.toString(), false);
        Project formProject = ProjectManager.getInstance().getDefaultProject();
        // The stored choice is set on the default project's properties before the peer is built
        // and unset right after, so it cannot leak into other tests.
        PropertiesComponent.getInstance(formProject).setValue("nodejs_package_manager_ref", "pnpm");
        NpmPackageGeneratorPeer peer = (NpmPackageGeneratorPeer) Wizard.peer(Wizard.generator(project, "npm"), "npm");
        PropertiesComponent.getInstance(formProject).unsetValue("nodejs_package_manager_ref");
        NodePackageField packageField = peer.getNodePackageField();
        // Even with "pnpm" stored, the form must start on npm.
        assertEquals("npm", packageField.getSelected().getName());

        List<Boolean> states = new ArrayList<>();
        // The listener records each validity state the peer announces.
        peer.addSettingsListener(states::add);
        ((JComboBox<?>) peer.getNodeJsInterpreterField().getChildComponent()).setSelectedItem(NodeJsInterpreterField.NO_INTERPRETER_REF);
        // Selecting no interpreter must announce exactly one state, and that state must be
        // invalid.
        assertEquals(List.of(false), states);

        // A package is picked first so the test can show that typed text replaces it.
        packageField.setSelectedRef(NodePackageRef.create(new NodePackage(folder.resolve("pm").toString())));
        NodePackageEditor editor = (NodePackageEditor) ((JComboBox<?>) packageField.getChildComponent()).getEditor();
        editor.getTextField().setText(folder.resolve("typed").toString());
        // The selected ref is read from the editor's text, so the typed path wins over the picked
        // one.
        assertEquals(folder.resolve("typed").toString(), packageField.getSelectedRef().getIdentifier());
        Ide.close(project);
    }

    @ParameterizedTest
    @CsvSource(value = {"my-app|", "@scope/my.app|", "|node.package.empty.error.message", ".app|node.package.name.period.error.message",
            "_app|node.package.name.underscore.error.message", "app |node.package.name.leading.or.trailing.spaces.error.message",
            "node_modules|node.package.name.forbidden.error.message", "fs|node.package.name.core.module.error.message",
            "MyApp|node.package.name.capital.letters.error.message", "my(app)|node.package.name.special.characters.error.message",
            "my app|node.package.name.URL-friendly.characters.error.message"}, delimiter = '|', ignoreLeadingAndTrailingWhitespace = false)
    void packageNameRules(String name, String key) {
        // An empty CSV column arrives as null, so it is turned into "". Whitespace is kept, so
        // "app " still has its trailing space.
        String message = NodePlatformUtils.validatePackageName(name == null ? "" : name);
        // Only the core-module and forbidden-name messages take the name as {0}; for "fs" the
        // expected text is message(key, "fs"). An empty key column means the name is valid and
        // null is expected.
        Object[] named = key != null && key.matches(".*(core.module|forbidden).*") ? new Object[]{name} : new Object[0];
        assertEquals(key == null ? null : NodeJsBundle.message(key, named), message);
    }

    @Test
    void onlyASignalOtherThanInterruptIsAnErrorExit(@TempDir Path folder) throws Exception {
        NpmPackageProjectGenerator generator = new NpmPackageProjectGenerator();
        Project project = Ide.open(folder.toString(), false);
        VirtualFile dir = LocalFileSystem.getInstance().findFileByNioFile(folder);
        // $$ is the shell's own process id, so the second and third scripts end the shell with
        // SIGINT and SIGTERM.
        for (String script : List.of("exit 0", "kill -INT $$", "kill -TERM $$")) {
            OSProcessHandler handler = new OSProcessHandler(new GeneralCommandLine("sh", "-c", script));
            handler.startNotify();
            // Blocks until the process has ended, so its exit status is known before it is
            // classified.
            handler.waitFor();
            // Only the TERM script is expected to count as an error; a normal exit and an
            // interrupt are not.
            boolean error = script.endsWith("TERM $$");
            assertEquals(error, generator.isErrorProcessExecution(project, dir, handler), script);
            // For an error exit, afterGeneration must abort by throwing ProcessCanceledException.
            if (error) assertThrows(ProcessCanceledException.class, () -> generator.afterGeneration(project, dir, handler));
        }
        Ide.close(project);
    }
}
