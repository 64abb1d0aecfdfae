/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** One document per file, kept in step with the file (documents write their changes straight through). */
public class FileDocumentManager {
    private static final FileDocumentManager INSTANCE = new FileDocumentManager();
    private final Map<VirtualFile, DocumentImpl> documents = new HashMap<>();

    public static FileDocumentManager getInstance() { return INSTANCE; }

    public synchronized Document getDocument(VirtualFile file) {
        if (file == null || file.isDirectory() || !file.isValid()) return null;
        DocumentImpl doc = documents.computeIfAbsent(file, f -> new DocumentImpl("", f));
        try {
            doc.syncWithFile();
        } catch (IOException e) {
            documents.remove(file);
            return null;
        }
        return doc;
    }

    public synchronized Document getCachedDocument(VirtualFile file) {
        return file != null && documents.containsKey(file) ? getDocument(file) : null;
    }

    public VirtualFile getFile(Document document) { return document instanceof DocumentImpl d ? d.getFile() : null; }

    /** Changes are already on disk. */
    public void saveAllDocuments() {}
}
