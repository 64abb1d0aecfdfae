/*
 * Keeps a persisted, project-level set of package.json files and prunes it lazily. loadState turns
 * stored path strings into virtual files, keeping only those that resolve, are valid and are
 * package.json files. getState writes back the sorted paths of whatever getValidPackageJsonFiles
 * currently returns. That method reads the set under the lock and drops any entry that became
 * invalid, has no base directory, is caught by the node_modules path check, or belongs to a
 * project where jsAwareProject is false. The pruned set then replaces the shared field.
 */
package com.obriro.nodejs.boilerplate.packagejson;

import com.obriro.nodejs.utils.NodePlatformUtils;
import com.obriro.nodejs.utils.PackageJsonUtil;
import com.google.common.collect.ImmutableSet;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.xmlb.annotations.XCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Persists the list of processed package.json files.
 */
@com.intellij.openapi.components.State(name = "NodePackageJsonFileManager", storages = @Storage(value = StoragePathMacros.CACHE_FILE))
@Service(Service.Level.PROJECT)
public final class PackageJsonFileManager implements PersistentStateComponent<PackageJsonFileManager.State> {
    private final Project project;
    /**
     * Guards every read and replacement of packageJsonFiles; the set is never changed in place,
     * only swapped for a new immutable or unmodifiable one.
     */
    private final Object lock = new Object();
    @NotNull
    private Set<VirtualFile> packageJsonFiles = Collections.emptySet();
    /**
     * Fixed at construction; when false, isNotInNodeModules rejects every file, so the first
     * getValidPackageJsonFiles call empties the set.
     */
    private final boolean jsAwareProject;

    /**
     * Serialized form of the manager: plain path strings, written as "path" elements inside
     * "packageJsonPaths".
     */
    public static class State {
        @XCollection(propertyElementName = "packageJsonPaths", elementName = "path")
        public final List<String> paths;

        State() {
            this(new ArrayList<>());
        }

        State(@NotNull final List<String> paths) {
            // Copies into a new ArrayList so State never shares the caller's list, such as the
            // unmodifiable toList() result from getState.
            this.paths = new ArrayList<>(paths);
        }
    }

    public PackageJsonFileManager(@NotNull final Project project) {
        this.project = project;
        this.jsAwareProject = !NodePlatformUtils.isIdeaProject(project);
    }

    @NotNull
    public static PackageJsonFileManager getInstance(@NotNull final Project project) {
        return project.getService(PackageJsonFileManager.class);
    }

    @Override
    public State getState() {
        // Reading the state can prune the stored set as a side effect; sorting keeps the saved
        // order stable although the set is hash-ordered.
        return new State(
                getValidPackageJsonFiles().stream()
                        .map(VirtualFile::getPath)
                        .sorted()
                        .toList());
    }

    @Override
    public void loadState(@NotNull final State state) {
        final List<VirtualFile> packageJsonFiles = new ArrayList<>();

        // Paths that no longer resolve, such as deleted files, are skipped without error, and
        // duplicate paths collapse in ImmutableSet.copyOf.
        for (final String path : state.paths) {
            final VirtualFile fileByPath = LocalFileSystem.getInstance().findFileByPath(path);

            if (fileByPath != null &&
                    fileByPath.isValid() &&
                    PackageJsonUtil.isPackageJsonFile(fileByPath))
                packageJsonFiles.add(fileByPath);
        }

        synchronized (lock) {
            // Replaces the whole set rather than merging with what was held before.
            this.packageJsonFiles = ImmutableSet.copyOf(packageJsonFiles);
        }
    }

    /**
     * Returns true only for a valid package.json file that has a base directory, in a project
     * where jsAwareProject is set, and that passes the node_modules path check below that base
     * directory.
     */
    private boolean isNotInNodeModules(@NotNull final VirtualFile virtualFile) {
        if (!virtualFile.isValid() ||
                !PackageJsonUtil.isPackageJsonFile(virtualFile))
            return false;

        final VirtualFile baseDirForFile =
                NodePlatformUtils.getBaseDirectoryForFile(project, virtualFile, true);
        return baseDirForFile != null &&
                jsAwareProject &&
                NodePlatformUtils.hasNotDirectoryInPath(virtualFile, "node_modules", baseDirForFile);
    }

    @NotNull
    public Set<VirtualFile> getValidPackageJsonFiles() {
        final Set<VirtualFile> packageJsonFiles;
        synchronized (lock) {
            packageJsonFiles = this.packageJsonFiles;
        }
        // Filtering runs outside the lock on the snapshot; only the write-back in
        // updatePackageJsonFiles locks again.
        return filterAndUpdate(packageJsonFiles);
    }

    @NotNull
    private Set<VirtualFile> filterAndUpdate(@NotNull final Set<VirtualFile> packageJsonFiles) {
        final Set<VirtualFile> filesToDelete = new HashSet<>();

        for (final VirtualFile virtualFile : packageJsonFiles) {
            if (virtualFile.isValid() && isNotInNodeModules(virtualFile)) {
                continue;
            }

            filesToDelete.add(virtualFile);
        }

        // When nothing is stale, the same snapshot is returned with no copy and no write.
        return filesToDelete.isEmpty()
                ? packageJsonFiles
                : updatePackageJsonFiles(filesToDelete);
    }

    private Set<VirtualFile> updatePackageJsonFiles(@NotNull final Collection<VirtualFile> filesToDelete) {
        // filterAndUpdate only calls this with a non-empty collection, so this branch just returns
        // the current field.
        if (filesToDelete.isEmpty())
            synchronized (lock) {
                return packageJsonFiles;
            }

        synchronized (lock) {
            // Removes from the current field, not the earlier snapshot, so files set by a
            // loadState in between are kept unless they are listed for deletion.
            final Set<VirtualFile> result = new HashSet<>(packageJsonFiles);
            for (VirtualFile virtualFile : filesToDelete)
                result.remove(virtualFile);
            packageJsonFiles = Collections.unmodifiableSet(result);
            return result;
        }
    }
}
