/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ui.dsl.builder;

/** A gap in pixels. */
public enum RightGap {
    SMALL(6);

    private final int size;

    RightGap(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
