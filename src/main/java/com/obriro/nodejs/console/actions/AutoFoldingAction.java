/*
 * Toggle action that expands or collapses every fold region in one editor at once. The toggle's
 * selected state is read from the editor's last fold region.
 */
package com.obriro.nodejs.console.actions;

import com.obriro.nodejs.NodeJsBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.FoldRegion;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

public class AutoFoldingAction extends ToggleAction implements DumbAware {
  private final Editor myEditor;

  public AutoFoldingAction(@NotNull Editor editor) {
    this.myEditor = editor;
    String message = NodeJsBundle.message("action.dap.console.folding.text");
    getTemplatePresentation().setDescription(message);
    getTemplatePresentation().setText(message);
    getTemplatePresentation().setIcon(AllIcons.Actions.Expandall);
  }

  public boolean isSelected(@NotNull AnActionEvent e) {
    return shouldTracesBeExpanded(this.myEditor);
  }

  /**
   * Only the last region in array order is checked. An editor with no fold regions yields false,
   * so the toggle shows as unselected.
   */
  public static boolean shouldTracesBeExpanded(Editor editor) {
    FoldRegion[] foldRegions = editor.getFoldingModel().getAllFoldRegions();
    FoldRegion lastRegion = (foldRegions.length > 0) ? foldRegions[foldRegions.length - 1] : null;
    return (lastRegion != null && lastRegion.isExpanded());
  }

  public void setSelected(@NotNull AnActionEvent e, boolean state) {
    // Wrapping the loop in a batch operation applies all expand or collapse changes together
    // rather than one region at a time.
    this.myEditor.getFoldingModel().runBatchFoldingOperation(() -> {
          FoldRegion[] regions = this.myEditor.getFoldingModel().getAllFoldRegions();
          for (FoldRegion region : regions)
            region.setExpanded(state);
        });
  }

  /**
   * The update runs on the event dispatch thread, where isSelected reads the folding model.
   */
  @NotNull
  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.EDT;
  }
}
