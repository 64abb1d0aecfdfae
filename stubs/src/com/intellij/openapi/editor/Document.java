/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.editor;

public interface Document {
    String getText();

    CharSequence getCharsSequence();

    default CharSequence getImmutableCharSequence() { return getText(); }

    default int getTextLength() { return getCharsSequence().length(); }

    long getModificationStamp();

    void setText(CharSequence text);

    /** The 0-based line holding offset. */
    int getLineNumber(int offset);

    int getLineStartOffset(int line);
}
