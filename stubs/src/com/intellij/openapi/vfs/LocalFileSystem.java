/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.newvfs.NewVirtualFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Files of the machine, read through java.nio on every call (nothing cached, so always fresh). */
public class LocalFileSystem extends VirtualFileSystem {
    private static final LocalFileSystem INSTANCE = new LocalFileSystem();

    public static LocalFileSystem getInstance() { return INSTANCE; }

    @Override
    public String getProtocol() { return "file"; }

    @Override
    public VirtualFile findFileByPath(String path) {
        if (path == null || path.isEmpty()) return null;
        try {
            return findFileByNioFile(Paths.get(path));
        } catch (InvalidPathException e) {
            return null;
        }
    }

    public VirtualFile findFileByIoFile(File file) { return file == null ? null : findFileByNioFile(file.toPath()); }

    /**
     * Works the same as findFileByIoFile because nothing is cached, unlike the platform, which
     * refreshes its file snapshot from disk before the lookup.
     */
    public VirtualFile refreshAndFindFileByIoFile(File file) { return findFileByIoFile(file); }

    public VirtualFile findFileByNioFile(Path path) {
        if (path == null) return null;
        Path p = path.toAbsolutePath().normalize();
        return Files.exists(p) ? new LocalFile(p) : null;
    }

    static final class LocalFile extends NewVirtualFile {
        private final Path path;

        LocalFile(Path path) { this.path = path; }

        @Override public VirtualFileSystem getFileSystem() { return INSTANCE; }

        @Override
        public String getName() {
            Path n = path.getFileName();
            return n == null ? getPath() : n.toString();
        }

        @Override public String getPath() { return path.toString().replace(File.separatorChar, '/'); }

        @Override
        public VirtualFile getParent() {
            Path p = path.getParent();
            return p == null ? null : new LocalFile(p);
        }

        @Override
        public VirtualFile[] getChildren() {
            if (!isDirectory()) return EMPTY_ARRAY;
            List<VirtualFile> r = new ArrayList<>();
            try (DirectoryStream<Path> s = Files.newDirectoryStream(path)) {
                for (Path c : s) r.add(new LocalFile(c));
            } catch (IOException e) {
                return EMPTY_ARRAY;
            }
            r.sort(Comparator.comparing(VirtualFile::getName));
            return r.toArray(EMPTY_ARRAY);
        }

        @Override
        public VirtualFile findChild(String name) {
            if (name.isEmpty() || name.equals(".") || name.equals("..") || name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0) return null;
            Path c = path.resolve(name);
            return Files.exists(c) ? new LocalFile(c) : null;
        }

        @Override public boolean isDirectory() { return Files.isDirectory(path); }
        @Override public boolean isValid() { return Files.exists(path); }
        @Override public byte[] contentsToByteArray() throws IOException { return Files.readAllBytes(path); }
        @Override public Path toNioPath() { return path; }

        @Override
        public long getModificationStamp() {
            // Mixes the last-modified time with the size, and gives 0 when either cannot be read,
            // unlike the platform's counter that changes on each edit.
            try {
                return Files.getLastModifiedTime(path).to(TimeUnit.NANOSECONDS) * 31 + Files.size(path);
            } catch (IOException e) {
                return 0;
            }
        }

        @Override
        public VirtualFile getCanonicalFile() {
            try {
                return new LocalFile(path.toRealPath());
            } catch (IOException e) {
                return null;
            }
        }

        /**
         * Writes straight to disk, unlike the platform, which needs a write action and notifies
         * file listeners.
         */
        @Override
        public void setBinaryContent(byte[] content) throws IOException { Files.write(path, content); }
    }
}
