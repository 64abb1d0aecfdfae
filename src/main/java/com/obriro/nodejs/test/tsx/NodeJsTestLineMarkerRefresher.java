package com.obriro.nodejs.test.tsx;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Utility for refreshing gutter markers in test files.
 */
public final class NodeJsTestLineMarkerRefresher {

    private NodeJsTestLineMarkerRefresher() {
        // Utility class
    }

    /**
     * Refreshes gutter markers for a single file.
     *
     * @param project  the project
     * @param filePath path to the file to refresh
     */
    public static void refreshFile(@NotNull final Project project, @NotNull final String filePath) {
        refreshFiles(project, List.of(filePath));
    }

    /**
     * Refreshes gutter markers for multiple files.
     * The refresh is scheduled on the EDT.
     *
     * @param project   the project
     * @param filePaths paths to files to refresh
     */
    public static void refreshFiles(@NotNull final Project project, @NotNull final Collection<String> filePaths) {
        if (project.isDisposed() || filePaths.isEmpty()) {
            return;
        }

        final Application application = ApplicationManager.getApplication();
        if (null == application) {
            return;
        }

        application.invokeLater(() -> {
            if (project.isDisposed()) {
                return;
            }

            for (final String filePath : filePaths) {
                final VirtualFile vf = LocalFileSystem.getInstance().findFileByPath(filePath);
                if (null == vf) {
                    continue;
                }

                final PsiFile psiFile = PsiManager.getInstance(project).findFile(vf);
                if (null != psiFile) {
                    DaemonCodeAnalyzer.getInstance(project).restart(psiFile);
                }
            }
        }, ModalityState.defaultModalityState());
    }
}
