/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class NlsContexts {
    @Retention(RetentionPolicy.CLASS) public @interface DialogMessage {}
    @Retention(RetentionPolicy.CLASS) public @interface DialogTitle {}
    @Retention(RetentionPolicy.CLASS) public @interface Label {}
    @Retention(RetentionPolicy.CLASS) public @interface ProgressTitle {}
    @Retention(RetentionPolicy.CLASS) public @interface StatusText {}
    @Retention(RetentionPolicy.CLASS) public @interface TabTitle {}
    @Retention(RetentionPolicy.CLASS) public @interface Tooltip {}
}
