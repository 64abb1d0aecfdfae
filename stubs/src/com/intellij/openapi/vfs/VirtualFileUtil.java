/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Key;

import java.io.IOException;
import java.util.function.BiFunction;
import java.util.function.Predicate;

public class VirtualFileUtil {
    /** A value parsed from the file's text (the open document's if useDocument), kept until the file changes. */
    public static <T> T getCachedValue(VirtualFile file, Key<VirtualFileCachedValue<T>> key, boolean useDocument,
                                       Predicate<? super VirtualFile> loadText,
                                       BiFunction<? super VirtualFile, ? super CharSequence, ? extends T> parser) {
        long stamp = file.getModificationStamp();
        VirtualFileCachedValue<T> cached = key.get(file);
        if (cached != null && cached.stamp == stamp) return cached.value;
        CharSequence text = null;
        if (loadText.test(file)) {
            Document doc = useDocument ? FileDocumentManager.getInstance().getCachedDocument(file) : null;
            try {
                text = doc != null ? doc.getCharsSequence() : VfsUtilCore.loadText(file);
            } catch (IOException ignored) {
            }
        }
        T value = parser.apply(file, text);
        key.set(file, new VirtualFileCachedValue<>(stamp, value));
        return value;
    }
}
