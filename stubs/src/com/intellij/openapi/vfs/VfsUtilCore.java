/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.vfs;

import com.intellij.util.Processor;

import java.io.File;
import java.io.IOException;

public class VfsUtilCore {
    public static File virtualToIoFile(VirtualFile file) { return new File(file.getPath().replace('/', File.separatorChar)); }

    public static String loadText(VirtualFile file) throws IOException { return new String(file.contentsToByteArray(), file.getCharset()); }

    /** "file:///a/b" or "jar:///x.jar!/a" to "/a/b" or "/x.jar!/a". */
    public static String urlToPath(String url) {
        if (url == null) return null;
        int i = url.indexOf("://");
        return i < 0 ? url : url.substring(i + 3);
    }

    /** Visits root and everything below it, depth first; returns false if the visitor stopped the walk. */
    public static boolean processFilesRecursively(VirtualFile root, Processor<? super VirtualFile> processor) {
        if (!processor.process(root)) return false;
        if (root.isDirectory()) for (VirtualFile c : root.getChildren()) if (!processFilesRecursively(c, processor)) return false;
        return true;
    }

    public static void visitChildrenRecursively(VirtualFile file, VirtualFileVisitor<?> visitor) {
        if (visitor.visitFile(file) && file.isDirectory()) {
            for (VirtualFile c : file.getChildren()) visitChildrenRecursively(c, visitor);
            visitor.afterChildrenVisited(file);
        }
    }
}
