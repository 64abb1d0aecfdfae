/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProgressIndicator;

/** A progress indicator: this host offers no way to cancel work, so it is never canceled. */
public class ProgressIndicatorBase implements ProgressIndicator {
    @Override
    public boolean isCanceled() {
        return false;
    }
}
