/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.lineMarker;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.psi.PsiElement;

import java.util.function.Function;
import javax.swing.Icon;

/** Gives the gutter marker (icon, actions, tooltip) of a PSI element, or null. */
public abstract class RunLineMarkerContributor {
    public abstract Info getInfo(PsiElement element);

    public static class Info {
        public final Icon icon;
        public final AnAction[] actions;
        public final Function<? super PsiElement, String> tooltipProvider;

        public Info(Icon icon, AnAction[] actions, Function<? super PsiElement, String> tooltipProvider) {
            this.icon = icon;
            this.actions = actions;
            this.tooltipProvider = tooltipProvider;
        }
    }
}
