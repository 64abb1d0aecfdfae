/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util.io;

import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    public static void extract(Path zipFile, Path outputDir, FilenameFilter filter, boolean overwrite) throws IOException {
        Path root = outputDir.toAbsolutePath().normalize();
        try (InputStream in = Files.newInputStream(zipFile); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path target = root.resolve(e.getName()).normalize();
                if (!target.startsWith(root)) throw new IOException("Entry outside the target folder: " + e.getName());
                if (filter != null && !filter.accept(target.getParent().toFile(), target.getFileName().toString())) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(target);
                } else if (overwrite || !Files.exists(target)) {
                    Files.createDirectories(target.getParent());
                    Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
