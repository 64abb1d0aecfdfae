/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.editor;

public interface FoldRegion {
    boolean isExpanded();

    void setExpanded(boolean expanded);
}
