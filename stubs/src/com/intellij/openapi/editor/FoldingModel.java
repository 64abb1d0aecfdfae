/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.editor;

public interface FoldingModel {
    FoldRegion[] getAllFoldRegions();

    void runBatchFoldingOperation(Runnable operation);
}
