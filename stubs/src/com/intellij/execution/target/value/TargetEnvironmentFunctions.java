/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.target.value;

import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentRequest;

import java.nio.file.Path;

public final class TargetEnvironmentFunctions {
    /**
     * The request's upload root holding {@code localPath} (the deepest one) and the path relative to it
     * ("." for the root itself, '/' separated), or null when no root holds it.
     */
    public static kotlin.Pair<TargetEnvironment.UploadRoot, String> getUploadRootForLocalPath(
            TargetEnvironmentRequest request, Path localPath) {
        Path path = localPath.toAbsolutePath().normalize();
        TargetEnvironment.UploadRoot best = null;
        Path bestRoot = null;
        for (TargetEnvironment.UploadRoot root : request.getUploadVolumes()) {
            Path rootPath = root.getLocalRootPath().toAbsolutePath().normalize();
            if (path.startsWith(rootPath) && (bestRoot == null || rootPath.getNameCount() > bestRoot.getNameCount())) {
                best = root;
                bestRoot = rootPath;
            }
        }
        if (best == null) return null;
        String relative = bestRoot.relativize(path).toString().replace('\\', '/');
        return new kotlin.Pair<>(best, relative.isEmpty() ? "." : relative);
    }

    private TargetEnvironmentFunctions() {}
}
