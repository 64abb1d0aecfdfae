/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/** Markers are computed afresh whenever the host asks for them, so a restart has nothing to redo. */
public class DaemonCodeAnalyzer {
    private static final DaemonCodeAnalyzer INSTANCE = new DaemonCodeAnalyzer();

    public static DaemonCodeAnalyzer getInstance(Project project) { return INSTANCE; }

    public void restart(PsiFile file) {}
}
