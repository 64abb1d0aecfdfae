package com.obriro.nodejs.test.jest;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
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
 * Asks the IDE to re-run code analysis (and with it the line-marker providers) for the specified
 * test files, so the run/debug gutter is refreshed without reopening the editor tab.
 * A no-op if the project is disposed, no files are given, or there is no application.
 */
public final class JestTestLineMarkerRefresher {

  private JestTestLineMarkerRefresher() {
  }

  /**
   * Schedules a line-marker refresh for the given file on the EDT.
   *
   * @param project the owning project
   * @param filePath absolute path of the file whose markers should be recomputed
   */
  public static void refreshFile(@NotNull Project project, @NotNull String filePath) {
    refreshFiles(project, List.of(filePath));
  }

  /**
   * Batched variant: restarts analysis for every file in {@code filePaths} inside a single
   * {@code invokeLater} instead of one per file.
   */
  public static void refreshFiles(@NotNull Project project, @NotNull Collection<String> filePaths) {
    if (project.isDisposed() || filePaths.isEmpty() || ApplicationManager.getApplication() == null) {
      return;
    }

    ApplicationManager.getApplication().invokeLater(() -> {
      if (project.isDisposed()) {
        return;
      }
      for (String filePath : filePaths) {
        VirtualFile vf = LocalFileSystem.getInstance().findFileByPath(filePath);
        if (vf == null) {
          continue;
        }
        PsiFile psiFile = PsiManager.getInstance(project).findFile(vf);
        if (psiFile == null) {
          continue;
        }
        // restart() re-runs the daemon, including the line marker providers, for the file.
        DaemonCodeAnalyzer.getInstance(project).restart(psiFile);
      }
    }, ModalityState.defaultModalityState());
  }
}
