/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.fileTypes;

public interface FileType {
    String getName();

    String getDefaultExtension();
}
