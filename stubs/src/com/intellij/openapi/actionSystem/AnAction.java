/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

/** A user action: update() sets the presentation for an event, actionPerformed() does the work. */
public abstract class AnAction {
    private final Presentation templatePresentation = new Presentation();

    public AnAction() {
    }

    public AnAction(String text, String description, Icon icon) {
        templatePresentation.setText(text);
        templatePresentation.setIcon(icon);
    }

    public abstract void actionPerformed(AnActionEvent e);

    public void update(AnActionEvent e) {
    }

    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }

    public final Presentation getTemplatePresentation() {
        return templatePresentation;
    }

    /** The stand-in has no keymap: no action has a shortcut. */
    public final ShortcutSet getShortcutSet() {
        return ShortcutSet.EMPTY;
    }

    public final void copyShortcutFrom(AnAction source) {
    }
}
