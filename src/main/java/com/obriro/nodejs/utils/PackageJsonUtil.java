/*
 * Finds Node packages visible to a project and reads package versions from package.json.
 * listAvailable first runs addPackages over the project's content roots. Inside it,
 * findPackageJsonFiles both appends more candidate module directories and collects extra
 * package.json files that count as declaring the package. Only when that yields nothing does it
 * fall back to packages installed globally for the interpreter. getPackageVersion streams
 * package.json with Jackson for the top-level "version" field and keeps the parsed SemVer in a
 * shared synchronized map keyed by absolute path. A cached entry is reused only while the file's
 * last-modified time and its VFS modification stamp both stay the same.
 */
package com.obriro.nodejs.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.obriro.nodejs.boilerplate.module.CompletionModuleInfo;
import com.obriro.nodejs.boilerplate.module.ModuleType;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageProducer;
import com.obriro.nodejs.boilerplate.packagejson.PackageJsonData;
import com.obriro.nodejs.boilerplate.packagejson.PackageJsonFileManager;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.intellij.util.containers.FixedHashMap;
import com.intellij.util.text.SemVer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PackageJsonUtil {
    private static final Logger LOG = Logger.getInstance(PackageJsonUtil.class);
    public static final String PKG_JSON_FILE_NAME = "package.json";
    // Parsed package versions keyed by absolute package.json path, invalidated by file timestamps
    @NotNull
    private static final Map<String, PackageJsonUtil.TimestampedVersion> PACKAGE_VERSION_CACHE;

    /**
     * Local search is skipped for the default project, so there only global packages are returned;
     * global lookup is a fallback and never adds to a non-empty local result.
     */
    public static Set<NodePackage> listAvailable(@NotNull String packageName, @NotNull Project project, @Nullable NodeJsInterpreter interpreter, @NotNull NodePackageProducer nodePackageProducer) {
        Set<NodePackage> nodePackages = new HashSet<>();
        if (!project.isDefault()) {
            addPackages(packageName, project, nodePackageProducer, nodePackages);
        }

        if (nodePackages.isEmpty()) {
            List<File> globalPackages = NodeModuleSearchUtil.findGloballyInstalledPackages(packageName, interpreter);
            Iterator<File> iterator = globalPackages.iterator();

            while(iterator.hasNext()) {
                File globalPackage = iterator.next();
                // Null entries and entries that are not directories, such as a plain file with the
                // package name, are skipped.
                if (globalPackage != null && globalPackage.isDirectory()) {
                    nodePackages.add(nodePackageProducer.create(globalPackage.getPath()));
                }
            }
        }

        return nodePackages;
    }

    @Nullable
    public static VirtualFile findUpPackageJson(@NotNull VirtualFile directory) {
        // The Ref receives the single file the processor is given and stays null when no
        // package.json is found up to the root.
        Ref<VirtualFile> packageJsonRef = Ref.create();
        processUpPackageJsonFilesInAllScope(directory, packageJsonRef::set);
        return packageJsonRef.get();
    }

    public static void processUpPackageJsonFilesInAllScope(@NotNull VirtualFile directory, @NotNull Consumer<? super VirtualFile> processor) {
        // A file argument starts the search at its containing directory; a root-level file with no
        // parent yields nothing.
        VirtualFile dir = directory.isDirectory() ? directory : directory.getParent();

        if (dir == null) {
            return;
        }

        // Only the nearest package.json up the directory tree is passed to the processor
        for(VirtualFile currentDir = dir; currentDir != null; currentDir = currentDir.getParent()) {
            VirtualFile packageJson = findChildPackageJsonFile(currentDir);
            if (packageJson != null) {
                processor.accept(packageJson);
                break;
            }
        }

    }

    @Nullable
    public static VirtualFile findChildPackageJsonFile(@Nullable VirtualFile dir) {
        // Invalid (deleted) directories give null, and a directory that happens to be named
        // package.json is rejected too.
        if (dir != null && dir.isValid()) {
            VirtualFile packageJson = dir.findChild("package.json");
            return packageJson != null && packageJson.isValid() && !packageJson.isDirectory() ? packageJson : null;
        } else {
            return null;
        }
    }

    public static boolean isPackageJsonFile(@Nullable VirtualFile file) {
        // The name match is exact and case-sensitive, and validity of the file is not checked
        // here.
        return file != null && !file.isDirectory() && StringUtil.equals("package.json", file.getNameSequence());
    }

    @Nullable
    public static SemVer getPackageVersion(@NotNull Path root) {
        // For example, root "/p/lib" is checked as "/p/lib/package.json"; the result may be null
        // or a cached value.
        Path packageJson = root.resolve("package.json");
        return getPackageVersionByPackageJson(packageJson);
    }

    private static void addPackages(@NotNull String packageName, @NotNull Project project, @NotNull NodePackageProducer nodePackageProducer, @NotNull Set<NodePackage> nodePackages) {
        List<CompletionModuleInfo> directories = NodeModuleSearchUtil.findModulesByNameInContentRoots(packageName, project);
        Set<VirtualFile> packageJsonFiles = findPackageJsonFiles(packageName, project, directories);

        // An index loop over the whole list also covers the module directories
        // findPackageJsonFiles appended to it.
        for(int i = 0; i < directories.size(); ++i) {
            VirtualFile packageDir = directories.get(i).getVirtualFile();
            if (packageDir.isDirectory()) {
                // Uses the package.json that sits beside the node_modules directory found for
                // packageDir, or null when there is none.
                VirtualFile packagePackageJson = findPackageJsonByNodeModules(NodeModuleSearchUtil.findNodeModulesByPackageDir(packageDir));
                boolean add;
                // Inside a content root with an owning package.json, the directory is accepted
                // only if that file declares the package in any dependency section or was
                // collected as an extra package.json. Otherwise finding any node_modules for it is
                // enough.
                if (NodePlatformUtils.getContentRootForFile(project, packageDir) != null && packagePackageJson != null) {
                    PackageJsonData data = PackageJsonData.getOrCreate(packagePackageJson);
                    add = isPackageAndDependencyDeclared(data, packageName) || packageJsonFiles.contains(packagePackageJson);
                } else {
                    add = hasSiblingPackageInstalled(packageDir);
                }

                if (add) {
                    nodePackages.add(nodePackageProducer.create(packageDir.getPath()));
                }
            }
        }

    }

    @Nullable
    private static VirtualFile findPackageJsonByNodeModules(@Nullable VirtualFile nodeModules) {
        // Null or non-directory input gives null rather than looking beside an arbitrary file.
        VirtualFile result = nodeModules != null && nodeModules.isDirectory() ? nodeModules.getParent() : null;
        return result != null ? findChildPackageJsonFile(result) : null;
    }

    /**
     * Adds modules found in node_modules of package.json files declaring the package to {@code directories};
     * for declaring package.json files without such a module, collects the nearest package.json above them.
     */
    private static Set<VirtualFile> findPackageJsonFiles(@NotNull String packageName, @NotNull Project project, @NotNull List<CompletionModuleInfo> directories) {
        Set<VirtualFile> validPackageJsonFiles = PackageJsonFileManager.getInstance(project).getValidPackageJsonFiles();
        Set<VirtualFile> extraPackageJsonFiles = new HashSet<>();
        Iterator<VirtualFile> iterator = validPackageJsonFiles.iterator();

        while(iterator.hasNext()) {
            VirtualFile packageJsonFile = iterator.next();
            if (isPackageAndDependencyDeclared(PackageJsonData.getOrCreate(packageJsonFile), packageName)) {
                VirtualFile nodeModules = NodeModuleSearchUtil.findNodeModulesByPackageJson(packageJsonFile);
                // The size is recorded so the check below can tell whether this package.json
                // contributed a module directory.
                int size = directories.size();
                if (nodeModules != null) {
                    CompletionModuleInfo dependencyDir = NodeModuleSearchUtil.findModuleWithNameInDirectory(nodeModules, ModuleType.NODE_MODULES_DIR, packageName);
                    if (dependencyDir != null) {
                        directories.add(dependencyDir);
                    }
                }

                if (directories.size() == size) {
                    // Starts two levels up, past the package.json's own directory. For example,
                    // /p/packages/a/package.json starts the upward search at /p/packages and may
                    // collect /p/package.json.
                    VirtualFile parent = packageJsonFile.getParent();
                    if (parent != null) {
                        parent = parent.getParent();
                    }

                    if (parent != null) {
                        VirtualFile rootPackageJsonFile = findUpPackageJson(parent);
                        if (rootPackageJsonFile != null) {
                            extraPackageJsonFiles.add(rootPackageJsonFile);
                        }
                    }
                }
            }
        }

        return extraPackageJsonFiles;
    }

    private static boolean isPackageAndDependencyDeclared(@NotNull PackageJsonData data, @NotNull String packageName) {
        // Declared in any dependency type counts, as decided by PackageJsonData.
        return data.isDependencyOfAnyType(packageName);
    }

    private static boolean hasSiblingPackageInstalled(@NotNull VirtualFile packageDir) {
        // Only the presence of a node_modules directory for packageDir is checked, not the
        // package's own files.
        VirtualFile parentNodeModules = NodeModuleSearchUtil.findNodeModulesByPackageDir(packageDir);
        return parentNodeModules != null;
    }

    private static SemVer getPackageVersionByPackageJson(Path packageJson) {
        // Missing or non-regular files return null without touching the cache.
        if (!Files.isRegularFile(packageJson)) {
            return null;
        } else {
            String key = packageJson.toAbsolutePath().toString();
            PackageJsonUtil.TimestampedVersion cached = PACKAGE_VERSION_CACHE.get(key);
            // The timestamp is read on every call, so even a cache hit costs a file stat and a VFS
            // lookup.
            PackageJsonUtil.Timestamp timestamp = PackageJsonUtil.Timestamp.create(packageJson);
            // A null version is cached too, so an unparsable file is not re-read until one of its
            // stamps changes.
            if (cached == null || !cached.getTimestamp().isEqual(timestamp)) {
                cached = new PackageJsonUtil.TimestampedVersion(timestamp, calc(packageJson));
                PACKAGE_VERSION_CACHE.put(key, cached);
            }

            return cached.getVersion();
        }
    }

    /**
     * Malformed JSON surfaces as an IOException from Jackson, so it is logged and yields null just
     * like a read failure.
     */
    private static SemVer calc(Path packageJson) {
        try (InputStreamReader fileReader = new InputStreamReader(Files.newInputStream(packageJson), StandardCharsets.UTF_8);
             JsonParser jsonParser = (new JsonFactory()).createParser(fileReader)) {
            String version = parseVersion(jsonParser);
            // A missing or non-string "version" field arrives here as null.
            return SemVer.parseFromText(version);
        } catch (IOException e) {
            LOG.warn("Failed to parse " + packageJson, e);
            return null;
        }
    }

    // Streams over the top-level object only, skipping nested values until the "version" field is found
    private static String parseVersion(JsonParser jsonParser) throws IOException {
        if (jsonParser.nextToken() == JsonToken.START_OBJECT) {
            while(jsonParser.nextToken() != JsonToken.END_OBJECT) {
                // Direct children of the root object should be field names; any other token has
                // its subtree skipped so the loop stays at the top level.
                if (jsonParser.currentToken() != JsonToken.FIELD_NAME) {
                    jsonParser.skipChildren();
                    continue;
                } else if (Objects.equals(jsonParser.currentName(), "version")) {
                    // nextTextValue gives null when the value is not a string, so "version": 1
                    // results in null.
                    return jsonParser.nextTextValue();
                }

                // This moves onto the field's value; skipChildren then skips a whole object or
                // array and does nothing for a scalar. For
                // {"deps":{"version":"9"},"version":"1.2.3"} the nested "9" is skipped and "1.2.3"
                // is returned.
                jsonParser.nextToken();
                jsonParser.skipChildren();
            }
        }

        // Reached when the root is not an object or it has no top-level "version" field.
        return null;
    }

    private PackageJsonUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    static {
        // FixedHashMap caps the cache at 10 paths, and the synchronized wrapper lets concurrent
        // callers share it.
        PACKAGE_VERSION_CACHE = Collections.synchronizedMap(new FixedHashMap(10));
    }

    /**
     * A change in either the on-disk modified time or the VFS stamp makes the two Timestamps
     * unequal and forces a re-parse.
     */
    private static final class Timestamp {
        @Nullable
        private final FileTime fileLastModified;
        private final long vfsModificationStamp;

        private static long getVfsModificationStamp(Path packageJson) {
            // In unit test mode the VFS stamp is always -1, so only the file's modified time
            // decides staleness.
            if (ApplicationManager.getApplication().isUnitTestMode()) {
                return -1L;
            } else {
                VirtualFile vFile = LocalFileSystem.getInstance().findFileByNioFile(packageJson);
                // -1 also stands in when the VFS does not know the file yet.
                return vFile != null ? vFile.getModificationStamp() : -1L;
            }
        }

        @NotNull
        public static PackageJsonUtil.Timestamp create(@NotNull Path packageJson) {
            FileTime fileLastModified;
            try {
                fileLastModified = Files.getLastModifiedTime(packageJson);
            } catch (IOException e) {
                // An unreadable time becomes null; two null times compare equal through
                // Objects.equals.
                fileLastModified = null;
            }

            return new PackageJsonUtil.Timestamp(fileLastModified, getVfsModificationStamp(packageJson));
        }

        public Timestamp(@Nullable FileTime fileLastModified, long vfsModificationStamp) {
            this.fileLastModified = fileLastModified;
            this.vfsModificationStamp = vfsModificationStamp;
        }

        public boolean isEqual(@NotNull PackageJsonUtil.Timestamp other) {
            return this.vfsModificationStamp == other.vfsModificationStamp && Objects.equals(this.fileLastModified, other.fileLastModified);
        }
    }

    /**
     * Immutable pair that lets the cache compare the stored timestamp before returning the stored
     * version.
     */
    private static final class TimestampedVersion {
        @NotNull
        private final PackageJsonUtil.Timestamp timestamp;
        @Nullable
        private final SemVer version;

        public TimestampedVersion(@NotNull PackageJsonUtil.Timestamp timestamp, @Nullable SemVer version) {
            this.timestamp = timestamp;
            this.version = version;
        }

        @NotNull
        public PackageJsonUtil.Timestamp getTimestamp() {
            return this.timestamp;
        }

        @Nullable
        public SemVer getVersion() {
            return this.version;
        }
    }
}
