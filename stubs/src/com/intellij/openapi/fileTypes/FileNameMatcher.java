/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.fileTypes;

public interface FileNameMatcher {
    boolean acceptsCharSequence(CharSequence fileName);
}
