/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.util;

public class TextRange {
    private final int start, end;

    public TextRange(int start, int end) { this.start = start; this.end = end; }

    public int getStartOffset() { return start; }

    @Override
    public String toString() { return "(" + start + "," + end + ")"; }
}
