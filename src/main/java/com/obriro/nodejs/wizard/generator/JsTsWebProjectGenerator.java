/*
 * Generates a JavaScript/TypeScript project from the wizard's settings, then opens one of its
 * files in the editor. generateProject defers all work to a later UI-thread task. That task builds
 * a JsTsProjectProcessor for the project directory through getRunnable and runs it with the
 * inherited generate. It then asks the processor for the file to show and passes that file to
 * configureProject. The peer created here is the settings UI that fills in JsTsGeneratorSettings.
 */
package com.obriro.nodejs.wizard.generator;

import com.obriro.nodejs.NodeJSIcons;
import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.settings.JsTsGeneratorSettings;
import com.obriro.nodejs.wizard.processor.JsTsProjectProcessor;
import com.obriro.nodejs.wizard.processor.WebProjectProcessor;
import com.obriro.nodejs.wizard.ui.JsTsProjectGeneratorPeer;
import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.ide.util.projectWizard.WebProjectTemplate;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPsiElementPointer;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JsTsWebProjectGenerator
        extends WebProjectTemplate<JsTsGeneratorSettings>
        implements WebProjectProcessor<JsTsGeneratorSettings> {
    @Override
    public @NotNull String getName() {
        return NodeJsBundle.message("jsts.init.generator.name");
    }

    @Override
    public @NotNull Icon getIcon() {
        return NodeJSIcons.JsTs;
    }

    @Override
    public String getDescription() {
        // The description uses the same message key as the name, so both show the same text.
        return NodeJsBundle.message("jsts.init.generator.name");
    }

    @Override
    public void generateProject(
            @NotNull Project project,
            @NotNull VirtualFile projectDir,
            @NotNull JsTsGeneratorSettings settings,
            @NotNull Module module) {
        // invokeLater only queues these steps, so generateProject returns before any file exists.
        // The queued steps then run in order on the UI thread.
        ApplicationManager.getApplication().invokeLater(() -> {
            JsTsProjectProcessor templateProcessor = getRunnable(project, settings, projectDir);
            generate(project, templateProcessor);
            // The pointer is resolved only after generate has run. Its virtual file may be null,
            // and configureProject treats null as nothing to open.
            SmartPsiElementPointer<PsiFile> fileForDisplayPointer = templateProcessor.findProjectFiles(project);
            configureProject(project, fileForDisplayPointer.getVirtualFile());
        });
    }

    @Override
    public @NotNull ProjectGeneratorPeer<JsTsGeneratorSettings> createPeer() {
        return new JsTsProjectGeneratorPeer();
    }

    @Override
    public void configureProject(@NotNull Project project, @Nullable VirtualFile fileForDisplay) {
        if (fileForDisplay != null) {
            // An offset of -1 points at no particular position in the file, and navigate(true)
            // asks for focus on the opened editor.
            Navigatable navigatable = PsiNavigationSupport.getInstance().createNavigatable(
                    project,
                    fileForDisplay,
                    -1);
            // When the platform reports that it cannot navigate, nothing is opened and no error is
            // raised.
            if (navigatable.canNavigate()) {
                navigatable.navigate(true);
            }
        }
    }


    @Override
    public @NotNull JsTsProjectProcessor getRunnable(
            @NotNull Project project,
            @NotNull JsTsGeneratorSettings settings,
            @NotNull VirtualFile projectDir) {
        // Each call creates a new processor bound to the given project, settings and directory, so
        // no state carries over between generations.
        return new JsTsProjectProcessor(project, settings, projectDir);
    }
}
