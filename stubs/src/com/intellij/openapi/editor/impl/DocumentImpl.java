/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/** Text with line starts; a document of a file writes every change through to the file. */
public class DocumentImpl implements Document {
    private final VirtualFile file;
    private String text;
    private int[] lineStarts;
    private long stamp;
    private long fileStamp = -1;

    public DocumentImpl(CharSequence text, VirtualFile file) {
        this.file = file;
        reset(text.toString());
    }

    private void reset(String t) {
        // Turns \r\n into \n, whereas the platform's DocumentImpl by default rejects text that
        // contains \r.
        text = t.replace("\r\n", "\n");
        List<Integer> starts = new ArrayList<>();
        starts.add(0);
        for (int i = 0; i < text.length(); i++) if (text.charAt(i) == '\n') starts.add(i + 1);
        lineStarts = starts.stream().mapToInt(Integer::intValue).toArray();
        stamp++;
    }

    public VirtualFile getFile() { return file; }

    /** Reloads the text from the file if the file changed since the last read or write. */
    public synchronized void syncWithFile() throws IOException {
        long s = file.getModificationStamp();
        if (s == fileStamp) return;
        String fileText = VfsUtilCore.loadText(file);
        if (!fileText.replace("\r\n", "\n").equals(text)) reset(fileText);
        fileStamp = s;
    }

    @Override public synchronized String getText() { return text; }
    @Override public synchronized CharSequence getCharsSequence() { return text; }
    @Override public synchronized long getModificationStamp() { return stamp; }
    @Override public synchronized int getLineStartOffset(int line) { return lineStarts[line]; }

    @Override
    public synchronized int getLineNumber(int offset) {
        int lo = 0, hi = lineStarts.length - 1;
        while (lo < hi) {
            int mid = (lo + hi + 1) >>> 1;
            if (lineStarts[mid] <= offset) lo = mid;
            else hi = mid - 1;
        }
        return lo;
    }

    @Override
    public synchronized void setText(CharSequence newText) {
        reset(newText.toString());
        if (file != null) {
            try {
                // Writes every change straight to the file, unlike the platform's DocumentImpl,
                // which keeps changes in memory until FileDocumentManager saves them.
                file.setBinaryContent(text.getBytes(file.getCharset()));
                fileStamp = file.getModificationStamp();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
