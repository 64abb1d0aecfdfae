/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.psi.impl.file.impl;

import com.intellij.json.psi.impl.JsonFileImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiFileBase;
import com.obriro.javascript.psi.js.JsFile;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Parses files on demand and keeps each tree until its file changes. */
public class FileManager {
    private static final Set<String> JS = Set.of("js", "jsx", "mjs", "cjs", "ts", "tsx", "mts", "cts");
    private final Project project;
    private final Map<VirtualFile, Cached> cache = new HashMap<>();

    private record Cached(long stamp, PsiFile file) {}

    public FileManager(Project project) { this.project = project; }

    public synchronized PsiFile findFile(VirtualFile file) {
        if (file == null || !file.isValid() || file.isDirectory()) return null;
        long stamp = file.getModificationStamp();
        Cached c = cache.get(file);
        if (c != null && c.stamp() == stamp) return c.file();
        String text;
        try {
            // Only CRLF becomes LF here; the platform's loaded document text also turns a lone CR
            // into LF.
            text = VfsUtilCore.loadText(file).replace("\r\n", "\n");
        } catch (IOException e) {
            return null;
        }
        String ext = file.getExtension() == null ? "" : file.getExtension().toLowerCase(Locale.ROOT);
        // The tree type follows the lowercased extension alone, not the platform's registered file
        // types.
        PsiFile psi = ext.equals("json") ? new JsonFileImpl(project, file, text)
                : JS.contains(ext) ? new JsFile(project, file, text)
                : new PsiFileBase(project, file, text);
        cache.put(file, new Cached(stamp, psi));
        return psi;
    }
}
