/*
 * Project-level service that picks which package-manager package to use and resolves it.
 * getPackage goes through initPackageRef, which reuses a ref stored in the project properties when
 * that ref's name starts with the requested name. Otherwise it detects one from files in the
 * project directory and then in other package.json directories. The chosen ref is written back to
 * the properties except while a project is being generated. When no ref is found, getPackage
 * resolves the bare name against the interpreter, and it returns null if there is no interpreter.
 */
package com.obriro.nodejs.boilerplate.npm;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.boilerplate.packagejson.PackageJsonFileManager;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.utils.NpmUtil;
import com.obriro.nodejs.wizard.processor.NpmProjectProcessor;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
public final class NpmManager {

    /**
     * Key under which the project's PropertiesComponent stores the chosen ref's identifier.
     */
    private static final String PACKAGE_MANAGER_PACKAGE_REF = "nodejs_package_manager_ref";
    private final Project project;

    public NpmManager(@NotNull Project project) {
        this.project = project;
    }

    public static @NotNull NpmManager getInstance(@NotNull Project project) {
        return project.getService(NpmManager.class);
    }

    @Nullable
    public NodePackage getPackage(@NotNull String packageName, @Nullable NodeJsInterpreter nodeJsInterpreter) {
        NodePackageRef nodePackageRef = initPackageRef(packageName);
        if (nodePackageRef != null) {
            return NpmUtil.resolveRef(nodePackageRef, nodeJsInterpreter);
        }
        return nodeJsInterpreter != null ? NpmUtil.resolveRef(packageName, nodeJsInterpreter) : null;
    }

    @Nullable
    public NodePackageRef initPackageRef(@NotNull String packageName) {
        String packageManagerProp = findMatchingStoredRef(packageName);
        NodePackageRef nodePackageRef = StringUtil.isNotEmpty(packageManagerProp)
                ? NpmUtil.createPackageRef(packageManagerProp)
                : detectPackageRef(packageName);
        // While NpmProjectProcessor reports generation in progress, the ref is returned but not
        // stored, so later calls detect again.
        if (nodePackageRef != null && !isDetectionTemporary()) {
            setPropPackageRef(nodePackageRef);
        }
        return nodePackageRef;
    }

    private String findMatchingStoredRef(@NotNull String packageName) {
        PropertiesComponent propertiesComponent = PropertiesComponent.getInstance(project);
        String packageManagerProp = propertiesComponent.getValue(PACKAGE_MANAGER_PACKAGE_REF);
        // The match is a case-insensitive prefix test of the stored package's name against the
        // request. A stored "pnpm" matches a request for "pnpm" but not one for "npm", which falls
        // through to detection.
        return (StringUtil.isNotEmpty(packageManagerProp)
                && StringUtil.startsWithIgnoreCase(new NodePackage(packageManagerProp).getName(), packageName))
                ? packageManagerProp
                : null;
    }

    private void setPropPackageRef(@NotNull NodePackageRef nodePackageRef) {
        PropertiesComponent.getInstance(project).setValue(PACKAGE_MANAGER_PACKAGE_REF, nodePackageRef.getIdentifier());
    }

    private boolean isDetectionTemporary() {
        return NpmProjectProcessor.isGenerating(project);
    }

    @Nullable
    private NodePackageRef detectPackageRef(@NotNull String packageName) {
        VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
        NodePackageRef packageRef = detectPackageManagerRefInDirectory(projectDir, packageName);
        if (packageRef != null) {
            return packageRef;
        }

        // The first of these directories that yields a ref wins, so the result depends on the
        // order of getValidPackageJsonFiles.
        for (VirtualFile packageJsonFile : PackageJsonFileManager.getInstance(project).getValidPackageJsonFiles()) {
            VirtualFile directory = packageJsonFile.getParent();
            // The project directory was already checked above; Objects.equals also copes with a
            // null projectDir.
            if (Objects.equals(directory, projectDir)) {
                continue;
            }

            packageRef = detectPackageManagerRefInDirectory(directory, packageName);
            if (packageRef != null) {
                return packageRef;
            }
        }

        return null;
    }

    // Picks the package manager from the files present in the directory, the requested one first, then lock files
    @Nullable
    private NodePackageRef detectPackageManagerRefInDirectory(
            @Nullable VirtualFile directory, @NotNull String packageName) {
        if (directory == null) {
            return null;
        }
        if (fileExists(directory, packageName)) {
            return NodePackageRef.create(packageName);
        }
        // Lock files are checked in a fixed priority, so a directory holding both yarn.lock and
        // package-lock.json yields yarn.
        if (fileExists(directory, "yarn.lock")) {
            return NodePackageRef.create("yarn");
        }
        if (fileExists(directory, "package-lock.json")) {
            return NodePackageRef.create("npm");
        }
        return fileExists(directory, "pnpm-lock.yaml")
                ? NodePackageRef.create("pnpm")
                : (fileExists(directory, "bun.lock") || fileExists(directory, "bun.lockb")
                        ? NodePackageRef.create("bun")
                        : null);
    }

    private boolean fileExists(@NotNull VirtualFile directory, @NotNull String fileName) {
        VirtualFile childVirtualFile = directory.findChild(fileName);
        // A subdirectory with the same name does not count as a match.
        return childVirtualFile != null && !childVirtualFile.isDirectory();
    }
}
