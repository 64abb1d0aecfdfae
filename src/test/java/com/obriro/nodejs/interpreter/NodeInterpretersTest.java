/*
 * Checks local Node.js interpreter detection with the node on PATH and with shell scripts in the
 * temporary folder made to act as node. It covers versions read from node --version, the project's
 * stored choice as shown in the npm editor, the renderer at half its preferred width, and version
 * parsing of odd outputs. It also covers the version manager folders searched under user.home and
 * resolving a reference name to an exact path. Tests that change shared state, such as user.home
 * or the manager's loaded interpreters, restore it in finally.
 */
package com.obriro.nodejs.interpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.util.text.SemVer;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreterManager;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreterType;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreterUtil;
import com.obriro.nodejs.npm.NpmJobsTest;
import com.obriro.nodejs.settings.ui.NodeJsInterpreterRenderer;
import host.Ide;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JList;
import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** J2: local Node.js interpreters are detected with their versions; the project keeps its choice. */
class NodeInterpretersTest {
    @TempDir
    Path dir;

    /** An executable script standing for node at the path under dir, running the given shell body. */
    Path fakeNode(String path, String body) throws Exception {
        // The last element of path is replaced by "node" in its parent folder, so "n/bin/node"
        // becomes dir/n/bin/node; the parent folders are created first.
        Path file = Files.createDirectories(dir.resolve(path).getParent()).resolve("node");
        Files.writeString(file, "#!/bin/sh\n" + body + "\n");
        // Needs a POSIX file system; the script must be executable to be run as node.
        Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rwxr-xr-x"));
        return file;
    }

    @Test
    void machineNodeIsListedWithItsVersionAndTheProjectChoiceIsKept() throws Exception {
        File pathNode = PathEnvironmentVariableUtil.findInPath("node");
        Process p = new ProcessBuilder(pathNode.getPath(), "--version").start();
        // trim drops the newline and substring(1) the leading "v", so "v20.1.0\n" becomes
        // "20.1.0".
        String version = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim().substring(1);
        NodeJsLocalInterpreter detected = NodeJsLocalInterpreterManager.getInstance().getInterpreters().stream()
                .filter(i -> i.getInterpreterSystemDependentPath().equals(pathNode.getAbsolutePath())).findFirst().orElseThrow();
        assertEquals(version, Ref.deref(detected.getCachedVersion()).getRawVersion());

        Project project = Ide.open(dir.toString(), false);
        NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create(detected));
        // The project reference resolves to the interpreter just stored.
        assertEquals(detected.getReferenceName(), NodeJsInterpreterRef.createProjectRef().resolve(project).getReferenceName());

        String field;
        try {
            field = NpmJobsTest.editorCombos(Ide.configuration(project, "com.obriro.nodejs.NpmRunConfiguration", new String[0])).getFirst();
        } finally {
            // The project is closed even when reading the editor fails.
            Ide.close(project);
        }
        // The first item of the combo's text starts with "node" and two spaces; the detected
        // interpreter appears as its name and version and is also the selected entry.
        assertTrue(field.contains("items=[node  ") && field.contains(", " + detected.getPresentableName() + " " + version)
                && field.endsWith("selected=" + detected.getPresentableName() + " " + version), field);
    }

    /** A box narrower than the interpreter's name still shows the name, cut short. */
    @Test
    void aNarrowInterpreterBoxStillShowsTheName() throws Exception {
        // A deep folder gives a long name to cut short.
        Path node = fakeNode("a/long/folder/name/bin/node", "echo v20.1.0");
        Project project = Ide.open(dir.toString(), false);
        try {
            Container box = (Container) new NodeJsInterpreterRenderer(project, true)
                    .getListCellRendererComponent(new JList<>(), NodeJsInterpreterRef.create(node.toString()), 0, false, false);
            // Half the preferred width forces the name into less space than it asks for.
            box.setSize(box.getPreferredSize().width / 2, box.getPreferredSize().height);
            box.doLayout();
            // The name component is the first child of the box's first child; its text begins with
            // the node path.
            Component name = ((Container) box.getComponent(0)).getComponent(0);
            Rectangle shown = box.getComponent(0).getBounds();
            assertTrue(name.toString().startsWith(node.toString()) && shown.width > 0 && shown.height > 0, shown.toString());
        } finally {
            Ide.close(project);
        }
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', quoteCharacter = '"', value = {
            "echo v18.1.0                   | 18.1.0",
            "echo 21.0.0-nightly2023        | 21.0.0-nightly2023",
            "echo node                      | ",
            "printf 'v1.2.3\\nv2.0.0\\n'    | ",
            "echo v9.9.9; exit 3            | ",
    })
    void versionIsReadFromTheSingleLineOfNodeVersion(String body, String expected) throws Exception {
        // The hash of the body gives each row its own folder, so the cached version of one script
        // is not reused for another.
        Path node = fakeNode("n" + Math.abs(body.hashCode()) + "/bin/node", body);
        SemVer version = Ref.deref(NodeJsLocalInterpreterManager.getInstance().getCachedVersion(new NodeJsLocalInterpreter(node.toString())));
        assertEquals(expected, version == null ? null : version.getRawVersion());
    }

    @Test
    void versionManagerFoldersUnderTheHomeAreSearched() throws Exception {
        // Skipped when NVM_DIR or N_PREFIX is set, since only the folders under the home are
        // arranged here.
        assumeTrue(System.getenv("NVM_DIR") == null && System.getenv("N_PREFIX") == null);
        List<Path> found = List.of(fakeNode(".nvm/versions/node/v18.1.0/bin/node", ""),
                fakeNode("n/bin/node", ""), fakeNode("n/n/versions/node/16.2.0/bin/node", ""));
        // Not expected: the nvm "current" folder, and a v20.0.0 node written as a plain file with
        // no execute permission.
        List<Path> skipped = List.of(fakeNode(".nvm/versions/node/current/bin/node", ""),
                Files.createDirectories(dir.resolve(".nvm/versions/node/v20.0.0/bin")).resolve("node"));
        Files.writeString(skipped.getLast(), "not executable");
        String home = System.getProperty("user.home");
        // Detection is pointed at dir as the home, and the real value comes back in finally.
        System.setProperty("user.home", dir.toString());
        try {
            List<Path> detected = NodeJsLocalInterpreterUtil.detectAllLocalInterpreters().stream().map(File::toPath).toList();
            assertTrue(detected.containsAll(found), detected.toString());
            assertFalse(detected.stream().anyMatch(skipped::contains), detected.toString());
        } finally {
            System.setProperty("user.home", home);
        }
    }

    /** A path names that very interpreter, among others whose paths end with it; plain "node" is the one on PATH. */
    @Test
    void aReferenceByPathResolvesToThatVeryInterpreter() throws Exception {
        Element state = new Element("local-interpreters");
        List<Path> nodes = new ArrayList<>(List.of(fakeNode("bin/node", "")));
        // i is prefixed to the previous absolute path, so "0" + "/tmp/x/bin/node" resolves to
        // dir/0/tmp/x/bin/node, whose path ends with the one before.
        for (int i = 0; i < 3; i++) nodes.add(fakeNode(i + nodes.getLast().toString(), "")); // each ends with the one before
        for (int i = 0; i < 12; i++) nodes.add(fakeNode("v" + i + "/bin/node", "")); // so that the one on PATH is seldom first
        for (Path node : nodes) state.addContent(new Element("local-interpreter").setAttribute("path", node.toString()));
        NodeJsLocalInterpreterManager manager = NodeJsLocalInterpreterManager.getInstance();
        // Only the interpreters listed in this state are loaded; finally loads an empty state
        // again.
        manager.loadState(state);
        try {
            for (Path node : nodes) {
                // Each path resolves to its own interpreter, not to another one whose path ends
                // with it.
                assertEquals(node.toString(), NodeJsLocalInterpreterType.getInstance().findByReferenceName(node.toString()).getInterpreterSystemDependentPath());
            }
            // An absolute path that is not loaded, and a relative path, both resolve to null.
            assertNull(NodeJsLocalInterpreterType.getInstance().findByReferenceName(dir.resolve("none/node").toString()));
            assertNull(NodeJsLocalInterpreterType.getInstance().findByReferenceName("relative/node"));
            // The bare name "node" resolves to the node found on PATH.
            assertEquals(PathEnvironmentVariableUtil.findInPath("node").getAbsolutePath(),
                    NodeJsLocalInterpreterType.getInstance().findByReferenceName("node").getInterpreterSystemDependentPath());
        } finally {
            manager.loadState(new Element("local-interpreters"));
        }
    }
}
