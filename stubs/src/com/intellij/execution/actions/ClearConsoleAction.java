/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

/** "Clear All" of a console; subclasses say which console. */
public abstract class ClearConsoleAction extends AnAction {
    @Override
    public abstract void actionPerformed(AnActionEvent e);
}
