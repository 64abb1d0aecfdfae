/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.target;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.progress.ProgressIndicator;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

/** A prepared place to run commands: its upload volumes map local roots to target paths. */
public abstract class TargetEnvironment {
    public abstract Map<UploadRoot, UploadableVolume> getUploadVolumes();

    public abstract Process createProcess(TargetedCommandLine commandLine, ProgressIndicator indicator) throws ExecutionException;

    /** Where a root goes on the target. */
    public interface TargetPath {
        final class Temporary implements TargetPath {
        }
    }

    public static final class UploadRoot {
        private final Path localRootPath;

        public UploadRoot(Path localRootPath, TargetPath targetRootPath) {
            this.localRootPath = localRootPath;
        }

        public Path getLocalRootPath() { return localRootPath; }
    }

    public interface UploadableVolume {
        Path getLocalRoot();

        String getTargetRoot();

        String resolveTargetPath(String relativePath) throws IOException;

        void upload(String relativePath, TargetProgressIndicator progressIndicator) throws IOException;
    }
}
