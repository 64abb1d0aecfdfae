/* Host example: the new-project wizard's part: shows a generator's settings form, or generates a project with it. */
package host;

import com.intellij.execution.ui.RunContentManager;
import com.intellij.ide.plugins.PluginLoader;
import com.intellij.ide.util.projectWizard.WebProjectTemplate;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.platform.ProjectTemplate;
import com.intellij.platform.ProjectTemplatesFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * peer FOLDER npm|jsts: the generator's settings form in a window (headless: its components) and its validation.
 * generate FOLDER npm|javascript|typescript: generates a new project in FOLDER with that generator, its settings
 * chosen in its form as a user would. The wizard entries stay behind the licence check, so this calls the
 * generators (offered by the registered project templates factory) directly.
 */
public final class Wizard {
    private Wizard() {
    }

    /** The generator of the kind among the templates the registered factories offer. */
    public static WebProjectTemplate<?> generator(Project project, String kind) {
        String prefix = kind.equals("npm") ? "Npm" : "JsTs";
        for (PluginLoader.Extension e : PluginLoader.extensions("com.intellij.projectTemplatesFactory")) {
            ProjectTemplatesFactory factory = (ProjectTemplatesFactory) e.getInstance();
            for (String group : factory.getGroups()) {
                for (ProjectTemplate t : factory.createTemplates(group, new WizardContext(project))) {
                    if (t instanceof WebProjectTemplate<?> w && t.getClass().getSimpleName().startsWith(prefix)) return w;
                }
            }
        }
        throw new IllegalStateException("no project template for " + kind);
    }

    /** The generator's form, filled as it opens; for a language kind that language is chosen in it. */
    public static ProjectGeneratorPeer<?> peer(WebProjectTemplate<?> generator, String kind) {
        ProjectGeneratorPeer<?> peer = generator.createPeer();
        JComponent component = component(peer);
        ApplicationManager.getApplication().invokeAndWait(() -> { });
        if (!kind.equals("npm") && !kind.equals("jsts")) {
            AbstractButton b = button(component, kind);
            if (b == null) throw new IllegalArgumentException("no choice " + kind + " in the form");
            ApplicationManager.getApplication().invokeAndWait(b::doClick);
        }
        return peer;
    }

    private static JComponent component(ProjectGeneratorPeer<?> peer) {
        return peer.getComponent(new TextFieldWithBrowseButton(), () -> { });
    }

    private static AbstractButton button(Component c, String text) {
        if (c instanceof AbstractButton b && text.equalsIgnoreCase(b.getText())) return b;
        if (c instanceof Container container) {
            for (Component child : container.getComponents()) {
                AbstractButton b = button(child, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    static void showPeer(String folder, String kind) throws InterruptedException {
        Project project = Ide.open(folder, false);
        ProjectGeneratorPeer<?> peer = peer(generator(project, kind), kind);
        ValidationInfo v = peer.validate();
        System.out.println("validation: " + (v == null ? "ok" : v.message));
        if (GraphicsEnvironment.isHeadless()) {
            Ide.printComponents(component(peer), "");
        } else {
            JFrame frame = new JFrame(kind);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.add(component(peer));
            frame.pack();
            frame.setVisible(true);
            while (frame.isDisplayable()) Thread.sleep(200);
        }
        Ide.close(project);
        System.exit(0);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void generate(String folder, String kind) throws Exception {
        Files.createDirectories(Path.of(folder));
        Project project = Ide.open(folder, false);
        WebProjectTemplate generator = generator(project, kind);
        ProjectGeneratorPeer<?> peer = peer(generator, kind);
        ValidationInfo v = peer.validate();
        if (v != null) {
            System.err.println("the form refuses: " + v.message);
            System.exit(1);
        }
        System.out.println("generating with " + generator.getName() + " in " + project.getBasePath());
        generator.generateProject(project, LocalFileSystem.getInstance().findFileByPath(project.getBasePath()),
                peer.getSettings(), ModuleManager.getInstance(project).getModules()[0]);
        Ide.awaitRuns(project);
        try (var files = Files.list(Path.of(project.getBasePath()))) {
            System.out.println("files: " + files.map(p -> p.getFileName().toString()).sorted().toList());
        }
        var runs = RunContentManager.getInstance(project).getAllDescriptors();
        Integer code = runs.isEmpty() ? null : runs.getLast().getProcessHandler().getExitCode();
        Ide.close(project);
        System.exit(code == null ? 0 : code);
    }
}
