/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.util;

public class TextRange {
    private final int start, end;

    public TextRange(int start, int end) { this.start = start; this.end = end; }

    public int getStartOffset() { return start; }
    public int getEndOffset() { return end; }
    public int getLength() { return end - start; }

    @Override
    public boolean equals(Object o) { return o instanceof TextRange r && r.start == start && r.end == end; }

    @Override
    public int hashCode() { return start * 31 + end; }

    @Override
    public String toString() { return "(" + start + "," + end + ")"; }
}
