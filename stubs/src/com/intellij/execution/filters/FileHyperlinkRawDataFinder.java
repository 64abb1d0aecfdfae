/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.filters;

import java.util.List;

public interface FileHyperlinkRawDataFinder {
    List<FileHyperlinkRawData> find(String line);
}
