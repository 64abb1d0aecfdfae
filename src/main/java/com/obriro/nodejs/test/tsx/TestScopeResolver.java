package com.obriro.nodejs.test.tsx;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TestScopeResolver {

    @Nullable
    public static String resolve(@Nullable final VirtualFile projectDir, @Nullable final String testScope) {
        if (StringUtil.isEmptyOrSpaces(testScope)) {
            return null;
        }

        final VirtualFile baseDir = projectDir != null ? projectDir : VfsUtil.getUserHomeDir();

        // Check whether the configured value is relative to the base directory.
        final VirtualFile relativeMatch = baseDir.findFileByRelativePath(testScope);
        if (relativeMatch != null) {
            return VfsUtilCore.virtualToIoFile(relativeMatch).getAbsolutePath();
        }

        // Check whether the test scope is an absolute path.
        final VirtualFile absoluteMatch = VfsUtil.findFile(new File(testScope).toPath(), false);
        if (absoluteMatch != null) {
            return VfsUtilCore.virtualToIoFile(absoluteMatch).getAbsolutePath();
        }

        // Fall back to a path under the base directory, even if it does not exist yet.
        return new File(baseDir.getPath(), testScope).getAbsolutePath();
    }

    public static String buildTestScopeMask(
            @NotNull final String testScopePath,
            @NotNull final TestRunFilterType testRunFilterType
    ) {
        if (testRunFilterType == TestRunFilterType.DIRECTORY) {
            return testScopePath + "/**/*.test.ts";
        }
        return testScopePath;
    }

    private TestScopeResolver() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
