/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ui.dsl.builder;

/** A gap in pixels. */
public enum TopGap {
    NONE(0);

    private final int size;

    TopGap(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
