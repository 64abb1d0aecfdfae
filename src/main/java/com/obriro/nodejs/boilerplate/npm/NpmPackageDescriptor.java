/*
 * Builds the list of package-manager candidates for a project. listPackageRefs joins three sources
 * in a fixed order: JavaScript files in the .yarn/releases folder beside each valid package.json,
 * the packages that the project's NpmManager resolves for each configured name, and, for a local
 * interpreter only, executables found on PATH. Each package is wrapped in a NodePackageRef,
 * duplicates are dropped while first occurrences keep their place, and the superclass list is
 * returned when nothing at all is found.
 */
package com.obriro.nodejs.boilerplate.npm;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageDescriptor;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.boilerplate.packagejson.PackageJsonFileManager;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.obriro.nodejs.utils.NodePlatformUtils;
import com.obriro.nodejs.utils.NodeUtil;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A package descriptor for npm package manager. The descriptor also scans for and lists local yarn releases.
 */
public final class NpmPackageDescriptor extends NodePackageDescriptor {
    public NpmPackageDescriptor() {
        this(List.of("npm", "yarn", "pnpm", "bun"));
    }

    public NpmPackageDescriptor(List<String> packageNames) {
        super(packageNames);
    }

    @Override
    public @NotNull NodePackage createPackage(@NotNull String propertyVal) {
        // Any property value, whether a bare name or a file path, is wrapped as an NpmNodePackage
        // without being checked.
        return new NpmNodePackage(propertyVal);
    }

    @Override
    public @NotNull List<NodePackageRef> listPackageRefs(@NotNull Project project, @Nullable NodeJsInterpreter nodeJsInterpreter) {
        List<NodePackageRef> nodePackageRefs = new ArrayList<>();
        List<String> packageNames = getPackageNames();
        NpmManager npmManager = NpmManager.getInstance(project);
        // The order sets precedence: a project-local yarn release is listed before a
        // manager-resolved package, and both come before PATH hits, because the loop below keeps
        // only the first equal ref.
        List<NodePackage> nodePackages = ContainerUtil.concat(
                findYarnProjectLocalBinaryCjsFiles(project),
                ContainerUtil.mapNotNull(packageNames, packageName -> npmManager.getPackage(packageName, nodeJsInterpreter)),
                detectSystemWideInstallations(nodeJsInterpreter)
        );
        for (NodePackage nodePackage : nodePackages) {
            NodePackageRef nodePackageRef = NodePackageRef.create(nodePackage);
            // Linear contains keeps insertion order for the result and removes duplicates by
            // equals.
            if (!nodePackageRefs.contains(nodePackageRef)) {
                nodePackageRefs.add(nodePackageRef);
            }
        }
        // An empty result hands over to the superclass default rather than returning an empty
        // list.
        return nodePackageRefs.isEmpty() ? super.listPackageRefs(project, nodeJsInterpreter) : nodePackageRefs;
    }

    private static @NotNull List<NodePackage> findYarnProjectLocalBinaryCjsFiles(@NotNull Project project) {
        // The package.json files and their .yarn/releases children are read inside a read action,
        // and the stream is collected there so no virtual file access escapes it.
        return ReadAction.compute(() -> PackageJsonFileManager.getInstance(project)
                .getValidPackageJsonFiles()
                .stream()
                .flatMap(NpmPackageDescriptor::yarnPackagesStream)
                .toList());
    }

    private static Stream<NodePackage> yarnPackagesStream(VirtualFile packageJsonFile) {
        VirtualFile packageDirectory = packageJsonFile.getParent();
        // A package.json with no parent directory, or a directory without .yarn/releases, yields
        // an empty stream rather than null.
        VirtualFile yarnReleasesDir = packageDirectory != null
                ? packageDirectory.findFileByRelativePath(".yarn/releases")
                : null;
        VirtualFile[] yarnReleases = yarnReleasesDir != null ? yarnReleasesDir.getChildren() : VirtualFile.EMPTY_ARRAY;
        // Only children whose names NodePlatformUtils accepts as JavaScript become packages, each
        // pointing at the file's own path.
        return Arrays.stream(yarnReleases)
                .filter(yarnRelease -> NodePlatformUtils.isJavaScriptFile(yarnRelease.getName()))
                .map(yarnRelease -> new NpmNodePackage(yarnRelease.getPath()));
    }

    private @NotNull List<NodePackage> detectSystemWideInstallations(@Nullable NodeJsInterpreter nodeJsInterpreter) {
        // PATH lookups describe the local machine, so a null or non-local interpreter gets an
        // empty list.
        if (nodeJsInterpreter instanceof NodeJsLocalInterpreter) {
            return findAllLocalBinaryFilePackagesInPath();
        }

        return List.of();
    }

    private @NotNull List<NodePackage> findAllLocalBinaryFilePackagesInPath() {
        // The set merges the four built-in names with the configured ones so each is looked up
        // once; HashSet iteration order is unspecified, so the order of PATH results is not fixed.
        Set<String> npmPackageNames = new HashSet<>(List.of("npm", "pnpm", "bun", "yarn"));
        npmPackageNames.addAll(getPackageNames());

        return npmPackageNames
                .stream()
                .flatMap(packageName -> {
                    // Each name resolves to at most one executable on PATH, so each name
                    // contributes zero or one file.
                    File packageFile = PathEnvironmentVariableUtil.findExecutableInPathOnAnyOS(packageName);
                    List<File> resultFiles = new ArrayList<>();

                    if (packageFile != null) {
                        resultFiles.add(packageFile);
                    }

                    // Files that NodeUtil cannot map to a package come back null and are filtered
                    // out.
                    return resultFiles.stream()
                            .map(resultFile -> NodeUtil.findLocalBinaryFilePackage(resultFile.getAbsolutePath()))
                            .filter(Objects::nonNull);
                })
                .toList();
    }
}
