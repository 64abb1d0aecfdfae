/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.progress;

import com.intellij.openapi.progress.util.ProgressIndicatorBase;

public class EmptyProgressIndicator extends ProgressIndicatorBase {
    public static ProgressIndicator notNullize(ProgressIndicator indicator) {
        return indicator != null ? indicator : new EmptyProgressIndicator();
    }
}
