/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.filters;

import java.util.regex.Pattern;

/** A pattern whose capturing groups, in order, are the given parts; line/column numbers are 1-based unless said otherwise. */
public class PatternHyperlinkFormat {
    private final Pattern pattern;
    private final boolean zeroBasedLine;
    private final boolean zeroBasedColumn;
    private final PatternHyperlinkPart[] parts;

    public PatternHyperlinkFormat(Pattern pattern, boolean zeroBasedLine, boolean zeroBasedColumn, PatternHyperlinkPart... parts) {
        this.pattern = pattern;
        this.zeroBasedLine = zeroBasedLine;
        this.zeroBasedColumn = zeroBasedColumn;
        this.parts = parts;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public boolean isZeroBasedLine() {
        return zeroBasedLine;
    }

    public boolean isZeroBasedColumn() {
        return zeroBasedColumn;
    }

    public PatternHyperlinkPart[] getParts() {
        return parts;
    }
}
