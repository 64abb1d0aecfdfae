/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.filters;

/** What a capturing group of a {@link PatternHyperlinkFormat} holds. */
public enum PatternHyperlinkPart {
    PATH, LINE, COLUMN
}
