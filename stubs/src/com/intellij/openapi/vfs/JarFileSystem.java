/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Entries of jar (zip) files, addressed as "/abs/path/x.jar!/entry/path". */
public class JarFileSystem extends VirtualFileSystem {
    private static final String JAR_SEPARATOR = "!/";
    private static final JarFileSystem INSTANCE = new JarFileSystem();
    private final Map<String, Jar> jars = new HashMap<>();

    public static JarFileSystem getInstance() { return INSTANCE; }

    @Override
    public String getProtocol() { return "jar"; }

    /** A path without the "!/" separator is looked up as a local file (classes run from a folder). */
    @Override
    public VirtualFile findFileByPath(String path) {
        int i = path.indexOf(JAR_SEPARATOR);
        if (i < 0) return LocalFileSystem.getInstance().findFileByPath(path);
        Jar jar = jar(path.substring(0, i));
        if (jar == null) return null;
        String entry = trim(path.substring(i + JAR_SEPARATOR.length()));
        return jar.dirs.containsKey(entry) || jar.files.containsKey(entry) ? new Entry(jar, entry) : null;
    }

    private static String trim(String s) {
        while (s.startsWith("/")) s = s.substring(1);
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return s;
    }

    private synchronized Jar jar(String jarPath) {
        File f = new File(jarPath);
        if (!f.isFile()) return null;
        Jar jar = jars.get(jarPath);
        if (jar != null && jar.stamp == f.lastModified()) return jar;
        try {
            jar = new Jar(jarPath, f.lastModified());
        } catch (IOException e) {
            return null;
        }
        jars.put(jarPath, jar);
        return jar;
    }

    private static final class Jar {
        final String path;
        final long stamp;
        final Map<String, ZipEntry> files = new HashMap<>();
        final Map<String, TreeSet<String>> dirs = new TreeMap<>();

        Jar(String path, long stamp) throws IOException {
            this.path = path;
            this.stamp = stamp;
            dirs.put("", new TreeSet<>());
            try (ZipFile zip = new ZipFile(path)) {
                for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                    ZipEntry e = en.nextElement();
                    String name = trim(e.getName());
                    if (name.isEmpty()) continue;
                    if (e.isDirectory()) dirs.computeIfAbsent(name, k -> new TreeSet<>());
                    else files.put(name, e);
                    for (String child = name; ; ) {
                        int slash = child.lastIndexOf('/');
                        String parent = slash < 0 ? "" : child.substring(0, slash);
                        dirs.computeIfAbsent(parent, k -> new TreeSet<>()).add(child);
                        if (slash < 0) break;
                        child = parent;
                    }
                }
            }
        }
    }

    private static final class Entry extends VirtualFile {
        private final Jar jar;
        private final String entry;

        Entry(Jar jar, String entry) { this.jar = jar; this.entry = entry; }

        @Override public VirtualFileSystem getFileSystem() { return INSTANCE; }
        @Override public String getName() { return entry.isEmpty() ? new File(jar.path).getName() : entry.substring(entry.lastIndexOf('/') + 1); }
        @Override public String getPath() { return jar.path.replace(File.separatorChar, '/') + JAR_SEPARATOR + entry; }
        @Override public boolean isDirectory() { return jar.dirs.containsKey(entry); }
        @Override public boolean isValid() { return new File(jar.path).isFile(); }

        @Override
        public VirtualFile getParent() {
            if (entry.isEmpty()) return null;
            int slash = entry.lastIndexOf('/');
            return new Entry(jar, slash < 0 ? "" : entry.substring(0, slash));
        }

        @Override
        public VirtualFile[] getChildren() {
            TreeSet<String> names = jar.dirs.get(entry);
            if (names == null) return EMPTY_ARRAY;
            List<VirtualFile> r = new ArrayList<>();
            for (String n : names) r.add(new Entry(jar, n));
            return r.toArray(EMPTY_ARRAY);
        }

        @Override
        public byte[] contentsToByteArray() throws IOException {
            ZipEntry e = jar.files.get(entry);
            if (e == null) throw new IOException("Not a file: " + getUrl());
            try (ZipFile zip = new ZipFile(jar.path); InputStream in = zip.getInputStream(e)) {
                return in.readAllBytes();
            }
        }

        @Override
        public long getModificationStamp() {
            ZipEntry e = jar.files.get(entry);
            // Directories get the jar's file time and files get their zip entry time, unlike the
            // platform, whose modification stamp is a counter that changes on each edit of the
            // file rather than a time.
            return e == null ? jar.stamp : e.getTime();
        }
    }
}
