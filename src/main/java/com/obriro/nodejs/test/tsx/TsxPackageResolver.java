/*
 * Finds the tsx executable and returns its absolute path, or null when nothing is found. It first
 * looks in the working directory's node_modules/.bin. Then it asks NodeUtil for a tsx package
 * through the interpreter, and after that through its path-based lookup.
 */
package com.obriro.nodejs.test.tsx;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.utils.NodeUtil;
import com.intellij.execution.Platform;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TsxPackageResolver {

    public static final String TSX_PACKAGE_NAME = "tsx";

    @Nullable
    public static String resolveTsxExecutablePath(
            @NotNull final NodeJsInterpreter nodeInterpreter,
            @Nullable final VirtualFile workingDirectory
    ) {
        if (workingDirectory != null) {
            // Each executable suffix for the current platform is tried in order; a platform with
            // no entry only tries the bare name "tsx".
            final List<String> executableExtensions = NodeUtil.EXE_EXT_BY_PLATFORM
                    .getOrDefault(Platform.current(), List.of(""));
            final String relativeBinPath = "node_modules/.bin";
            for (final String executableExtension : executableExtensions) {
                final VirtualFile executableFile = workingDirectory.findFileByRelativePath(
                        relativeBinPath + "/" + TSX_PACKAGE_NAME + executableExtension
                );
                // An entry with the right name that is a directory is skipped, so only a file is
                // returned.
                if (executableFile != null && !executableFile.isDirectory()) {
                    return VfsUtilCore.virtualToIoFile(executableFile).getAbsolutePath();
                }
            }
        }

        // Reached when no working directory is given or none of the suffixed names exists as a
        // file under its node_modules/.bin.
        final NodePackage tsxPackage = NodeUtil.findBinaryFilePackage(nodeInterpreter, TSX_PACKAGE_NAME);
        final NodePackage resolvedTsxPackage = tsxPackage != null
                ? tsxPackage
                : NodeUtil.findLocalBinaryFilePackageInPath(TSX_PACKAGE_NAME);
        if (resolvedTsxPackage != null) {
            return resolvedTsxPackage.getSystemDependentPath();
        }
        return null;
    }

    private TsxPackageResolver() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
