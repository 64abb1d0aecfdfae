/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ui.dsl.builder;

/** A gap in pixels. */
public enum BottomGap {
    SMALL(8);

    private final int size;

    BottomGap(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
