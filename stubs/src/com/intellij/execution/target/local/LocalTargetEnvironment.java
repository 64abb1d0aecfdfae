/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.target.local;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetProgressIndicator;
import com.intellij.execution.target.TargetedCommandLine;
import com.intellij.openapi.progress.ProgressIndicator;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** This machine: every upload volume is its own local directory, and processes are started here. */
public class LocalTargetEnvironment extends TargetEnvironment {
    private final LocalTargetEnvironmentRequest request;
    private final Map<UploadRoot, UploadableVolume> volumes = new LinkedHashMap<>();

    public LocalTargetEnvironment(LocalTargetEnvironmentRequest request) { this.request = request; }

    @Override
    public synchronized Map<UploadRoot, UploadableVolume> getUploadVolumes() {
        for (UploadRoot root : request.getUploadVolumes()) volumes.computeIfAbsent(root, LocalVolume::new);
        return volumes;
    }

    @Override
    public Process createProcess(TargetedCommandLine commandLine, ProgressIndicator indicator) throws ExecutionException {
        // The process always starts through a plain GeneralCommandLine, and the progress indicator
        // is never consulted. The platform's local environment can instead start a pseudo-terminal
        // process when pseudo-terminal options were set.
        GeneralCommandLine line = new GeneralCommandLine(commandLine.collectCommandsSynchronously())
                .withParentEnvironmentType(request.getParentEnvironmentType())
                .withEnvironment(commandLine.getEnvironmentVariables())
                .withCharset(commandLine.getCharset());
        line.setWorkDirectory(commandLine.getWorkingDirectory());
        return line.createProcess();
    }

    private static final class LocalVolume implements UploadableVolume {
        private final Path root;

        LocalVolume(UploadRoot root) { this.root = root.getLocalRootPath().toAbsolutePath().normalize(); }

        @Override
        public Path getLocalRoot() { return root; }

        @Override
        public String getTargetRoot() { return root.toString(); }

        @Override
        public String resolveTargetPath(String relativePath) { return root.resolve(relativePath).normalize().toString(); }

        @Override
        public void upload(String relativePath, TargetProgressIndicator progressIndicator) {
            // already in place on this machine
        }
    }
}
