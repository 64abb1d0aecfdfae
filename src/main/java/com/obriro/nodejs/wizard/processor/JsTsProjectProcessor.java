/*
 * Builds a JavaScript or TypeScript project by unpacking a bundled template zip for the chosen
 * language into the project directory, then merging the IDE's default file-template properties
 * into the extracted package.json. run is the entry point: extraction comes first, because the
 * package.json lookup walks the refreshed directory tree and would find nothing before the files
 * exist. The PSI lookups run in read actions and the edit runs in a write command. Any failure
 * other than cancellation surfaces as an ExecutionException. findProjectFiles is a separate lookup
 * for the main or index source file.
 */
package com.obriro.nodejs.wizard.processor;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.settings.JsTsGeneratorSettings;
import com.obriro.nodejs.utils.NodePlatformUtils;
import com.obriro.nodejs.utils.TemplatesUtils;
import com.obriro.nodejs.wizard.runner.NotificationThrowableRunner;
import com.intellij.execution.ExecutionException;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.fileTemplates.FileTemplateUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.application.WriteIntentReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SmartPointersKt;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.io.ZipUtil;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

public class JsTsProjectProcessor implements NotificationThrowableRunner<ExecutionException> {
    private static final Logger log = Logger.getInstance(JsTsProjectProcessor.class);
    /**
     * Base name of the template zip picked in extractTemplate.
     */
    private static final String NO_SAMPLES = "no_samples";

    private final Project project;
    private final JsTsGeneratorSettings settings;
    /**
     * Root that the template is extracted into and that every file search walks.
     */
    private final VirtualFile baseDir;

    public JsTsProjectProcessor(@NotNull Project project, @NotNull JsTsGeneratorSettings settings, @NotNull VirtualFile projectDir) {
        this.project = project;
        this.settings = settings;
        this.baseDir = projectDir;
    }

    @Override
    public void run() throws ExecutionException {
        try {
            // Must come first: it writes the files to disk and refreshes the VFS so the search
            // below can see package.json.
            this.extractTemplate();

            SmartPsiElementPointer<PsiFile> packageJsonPointer = ReadAction.compute(() -> findFileByNames(project, "package.json"));
            if (packageJsonPointer == null) {
                log.warn("Cannot find package json in " + baseDir.getPath() + ", language: " + settings.getLanguage().getId());
                // Caught by the generic handler below and rethrown wrapped in an
                // ExecutionException.
                throw new IllegalStateException("Cannot find package json file");
            }
            WriteIntentReadAction.run((Runnable) () -> {
                // Wraps the edit in a named write command so the document change runs under write
                // access as one command.
                WriteCommandAction.writeCommandAction(project)
                        .withName(NodeJsBundle.message("generating.template.processing"))
                        .run(() ->
                                updatePackageJson(project, packageJsonPointer));
            });
        } catch (ProcessCanceledException pce) {
            // Cancellation is rethrown untouched so it is not turned into an ExecutionException
            // and reported as a generation error.
            throw pce;
        } catch (Exception e) {
            throw new ExecutionException(e);
        }
    }

    /**
     * Looks for "main.<ext>" or "index.<ext>" using the language's default extension, so for
     * extension "ts" the candidates are main.ts and index.ts; returns null and logs when neither
     * is found.
     */
    public SmartPsiElementPointer<PsiFile> findProjectFiles(Project project) {
        String defaultExtension = settings.getLanguage().getDefaultExtension();
        SmartPsiElementPointer<PsiFile> fileForDisplayPointer = ReadAction.compute(() -> findFileByNames(project, "main." + defaultExtension, "index." + defaultExtension));
        if (fileForDisplayPointer == null) {
            log.warn("Cannot find main file in " + baseDir.getPath() + ", language: " + settings.getLanguage().getId());
            return null;
        }
        return fileForDisplayPointer;
    }

    private void updatePackageJson(Project project, SmartPsiElementPointer<PsiFile> packageJsonPointer) {
        if (packageJsonPointer == null) {
            log.warn("package.json not found");
            return;
        }

        // The pointer yields null when its file no longer resolves to valid PSI, so the method
        // logs and stops.
        PsiFile element = packageJsonPointer.getElement();
        if (null == element) {
            VirtualFile virtualFile = packageJsonPointer.getVirtualFile();
            log.warn("Invalid package.json psi pointer: " + (virtualFile != null ? virtualFile.getPath() : null));
            return;
        }
        PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
        Document doc = documentManager.getDocument(element);
        if (doc == null) {
            VirtualFile virtualFile = packageJsonPointer.getVirtualFile();
            log.warn("Cannot find package.json document: " + (virtualFile != null ? virtualFile.getPath() : null));
            return;
        }

        Properties defaultProperties = FileTemplateManager.getInstance(project).getDefaultProperties();

        // Treats the current package.json text as a template and fills it with the project's
        // default properties; the whole document text is then replaced.
        String text = FileTemplateUtil.mergeTemplate(defaultProperties, doc.getText(), false);
        doc.setText(text);

        PsiFile psiPackageJson = documentManager.getPsiFile(doc);
        if (psiPackageJson != null) {
            SmartPointersKt.createSmartPointer(psiPackageJson);
        }
    }

    /**
     * Walks baseDir recursively, letting NodePlatformUtils.findAnyFileByNames store a pointer in
     * the Ref for a matching name; returns null when nothing was stored.
     */
    private SmartPsiElementPointer<PsiFile> findFileByNames(@NotNull Project project, String... filesNames) {
        Ref<SmartPsiElementPointer<PsiFile>> psiElementRef = new Ref<>();
        PsiManager psiManager = PsiManager.getInstance(project);
        VfsUtilCore.processFilesRecursively(baseDir, visitedFile -> NodePlatformUtils.findAnyFileByNames(filesNames, psiElementRef, psiManager, visitedFile));
        return psiElementRef.get();
    }

    private void extractTemplate() throws IOException {
        // For a language id "typescript" this resolves to
        // "projectTemplates/typescript/no_samples.zip".
        String bundledZipPath = "projectTemplates/" + settings.getLanguage().getId() + "/" + NO_SAMPLES + ".zip";
        Path zipPath = TemplatesUtils.getPluginResource(bundledZipPath);
        WriteAction.run(() -> extractZipTemplate(zipPath, baseDir));
    }

    private void extractZipTemplate(Path zipPath, VirtualFile destinationDir) throws IOException {
        // A null filter extracts every entry, and true overwrites files already present; the
        // synchronous recursive refresh then makes the new files visible to the VFS before run
        // searches it.
        ZipUtil.extract(zipPath, destinationDir.toNioPath(), null, true);
        VfsUtil.markDirtyAndRefresh(false, true, true, destinationDir);
    }
}
