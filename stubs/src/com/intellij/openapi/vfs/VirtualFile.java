/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/** A file or directory of a file system (local files, or entries of a jar). Equal when the URL is. */
public abstract class VirtualFile {
    public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

    public abstract VirtualFileSystem getFileSystem();
    public abstract String getName();
    /** The path in its file system, with '/' separators ("x.jar!/a/b" inside a jar). */
    public abstract String getPath();
    public abstract VirtualFile getParent();
    public abstract VirtualFile[] getChildren();
    public abstract boolean isDirectory();
    public abstract boolean isValid();
    public abstract byte[] contentsToByteArray() throws IOException;
    public abstract long getModificationStamp();

    public CharSequence getNameSequence() { return getName(); }
    public String getUrl() { return getFileSystem().getProtocol() + "://" + getPath(); }
    /**
     * Always UTF-8 in this stub, unlike the platform, which takes the charset from a byte order
     * mark or the encoding settings.
     */
    public Charset getCharset() { return StandardCharsets.UTF_8; }
    public VirtualFile getCanonicalFile() { return this; }
    public Path toNioPath() { throw new UnsupportedOperationException("Not a local file: " + getUrl()); }
    public FileType getFileType() { return FileTypeManager.getInstance().getFileTypeByFileName(getName()); }
    /**
     * Does nothing here, unlike the platform, where it reloads the file from disk.
     */
    public void refresh(boolean asynchronous, boolean recursive) {}

    public void setBinaryContent(byte[] content) throws IOException {
        throw new IOException("Read-only file: " + getUrl());
    }

    public VirtualFile findChild(String name) {
        for (VirtualFile child : getChildren()) if (child.getName().equals(name)) return child;
        return null;
    }

    public VirtualFile findFileByRelativePath(String relativePath) {
        VirtualFile f = this;
        for (String part : relativePath.replace('\\', '/').split("/")) {
            if (part.isEmpty() || part.equals(".")) continue;
            f = part.equals("..") ? f.getParent() : f.findChild(part);
            if (f == null) return null;
        }
        return f;
    }

    public String getExtension() {
        String n = getName();
        int i = n.lastIndexOf('.');
        return i < 0 ? null : n.substring(i + 1);
    }

    public String getNameWithoutExtension() {
        String n = getName();
        int i = n.lastIndexOf('.');
        return i < 0 ? n : n.substring(0, i);
    }

    @Override
    public boolean equals(Object o) { return o instanceof VirtualFile f && f.getUrl().equals(getUrl()); }

    @Override
    public int hashCode() { return getUrl().hashCode(); }

    @Override
    public String toString() { return getUrl(); }
}
