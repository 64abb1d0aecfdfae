/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;

public class BackgroundableProcessIndicator extends ProgressIndicatorBase {
    public BackgroundableProcessIndicator(Project project, String title, String cancelButtonText, String backgroundStopTooltip, boolean cancellable) {
    }
}
