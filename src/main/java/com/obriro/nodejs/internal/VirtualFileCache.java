/*
 * Computes a value from a file's text once and keeps it as user data on the VirtualFile,
 * recomputing it lazily when anything it depends on changes. getValue checks three saved stamps
 * against the current ones: the file's modification stamp, the stamp of its in-memory document (or
 * -1 when none is loaded), and a per-instance counter that cleanCache bumps. Subclasses supply
 * produceValue.
 */
package com.obriro.nodejs.internal;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class VirtualFileCache<T> {
    private final Key<CachedValue<T>> myKey;
    /**
     * Bumped by cleanCache, so entries saved under an older count fail the check in getValue and
     * every file's value is rebuilt on its next lookup without touching the files.
     */
    private final AtomicInteger myGlobalModCount = new AtomicInteger(0);

    private static final class CachedValue<T> {
        private final T myValue;
        private final long myFileModificationStamp;
        private final long myDocumentModificationStamp;
        private final int myGlobalModCount;

        private CachedValue(@Nullable T value, long fileModificationStamp, long documentModificationStamp, int globalModCount) {
            this.myValue = value;
            this.myFileModificationStamp = fileModificationStamp;
            this.myDocumentModificationStamp = documentModificationStamp;
            this.myGlobalModCount = globalModCount;
        }
    }

    public VirtualFileCache(@NotNull String keyName) {
        if (keyName == null) {
            reportNullViolation(0);
        }
        myKey = Key.create(keyName);
    }

    @Nullable
    public T getValue(@NotNull VirtualFile virtualFile) {
        if (virtualFile == null) {
            reportNullViolation(1);
        }
        Document document = FileDocumentManager.getInstance().getCachedDocument(virtualFile);
        CachedValue<T> cachedValue = myKey.get(virtualFile);
        long fileModificationStamp = virtualFile.getModificationStamp();
        // -1 stands for 'no document loaded', so moving between loaded and unloaded states also
        // counts as a change.
        long documentModificationStamp = document != null ? document.getModificationStamp() : -1L;
        int globalModCount = myGlobalModCount.get();
        // Example: an entry saved with (12, -1, 0) is rebuilt after cleanCache, because the
        // counter now reads 1 even though the file is untouched.
        if (cachedValue == null || cachedValue.myFileModificationStamp != fileModificationStamp || cachedValue.myDocumentModificationStamp != documentModificationStamp || cachedValue.myGlobalModCount != globalModCount) {
            CharSequence text = loadText(virtualFile, document);
            // Unreadable text gives a null value that is still stored, so a failing file is not
            // reread until a stamp or the counter changes.
            T value = text != null ? produceValue(virtualFile, text.toString()) : null;
            cachedValue = new CachedValue<>(value, fileModificationStamp, documentModificationStamp, globalModCount);
            myKey.set(virtualFile, cachedValue);
        }
        return cachedValue.myValue;
    }

    @Nullable
    protected abstract T produceValue(@NotNull VirtualFile virtualFile, @NotNull String text);

    public void cleanCache() {
        myGlobalModCount.incrementAndGet();
    }

    /**
     * Looks up the loaded document itself before delegating to the two-argument form.
     */
    @Nullable
    static CharSequence loadText(@NotNull VirtualFile virtualFile) {
        if (virtualFile == null) {
            reportNullViolation(2);
        }
        return loadText(virtualFile, FileDocumentManager.getInstance().getCachedDocument(virtualFile));
    }

    @Nullable
    private static CharSequence loadText(@NotNull VirtualFile virtualFile, @Nullable Document document) {
        if (virtualFile == null) {
            reportNullViolation(3);
        }
        // A loaded document is preferred over disk so unsaved edits are seen; an IOException on
        // the disk path becomes null.
        if (document != null) {
            return document.getCharsSequence();
        }
        try {
            return VfsUtilCore.loadText(virtualFile);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Maps the code to the names in the IllegalArgumentException: 0 is keyName of the constructor,
     * 1 getValue, and 2 and 3 the two loadText overloads.
     */
    private static void reportNullViolation(int code) {
        Object[] args = new Object[3];
        switch (code) {
            case 1:
            case 2:
            case 3:
                args[0] = "virtualFile";
                break;
            default:
                args[0] = "keyName";
                break;
        }
        args[1] = "com/obriro/nodejs/internal/VirtualFileCache";
        switch (code) {
            case 1:
                args[2] = "getValue";
                break;
            case 2:
            case 3:
                args[2] = "loadText";
                break;
            default:
                args[2] = "<init>";
                break;
        }
        String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
        throw new IllegalArgumentException(message);
    }
}
