/*
 * Clear action bound to the console view given at construction rather than to one looked up from
 * the action context.
 */
package com.obriro.nodejs.console.actions;

import com.intellij.execution.actions.ClearConsoleAction;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class ClearThisConsoleAction extends ClearConsoleAction {
  private final ConsoleView myConsoleView;

  public ClearThisConsoleAction(@NotNull ConsoleView consoleView) {
    this.myConsoleView = consoleView;
  }

  /**
   * The action is disabled while the console has no content, so clearing an empty console is not
   * offered.
   */
  public void update(@NotNull AnActionEvent e) {
    boolean enabled = (this.myConsoleView.getContentSize() > 0);
    e.getPresentation().setEnabled(enabled);
  }

  public void actionPerformed(@NotNull AnActionEvent e) {
    this.myConsoleView.clear();
  }
}
