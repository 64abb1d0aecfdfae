/*
 * Starting processes and showing their output: a console for a process handler, a handler for a
 * started target process (deleting its temporary files once it ends), and short runs whose output
 * is captured within a time limit.
 */
package com.obriro.nodejs.utils;

import com.obriro.nodejs.boilerplate.NodeTargetRunOptions;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.CapturingProcessRunner;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetedCommandLine;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LaunchUtils {
    private static final Logger LOG = Logger.getInstance(LaunchUtils.class);

    /**
     * A console for the handler's output; the caller attaches it to the process.
     */
    @NotNull
    public static ConsoleView createConsole(@NotNull ProcessHandler processHandler, @NotNull Project project, boolean viewer) {
        return new ConsoleViewImpl(project, viewer);
    }

    /**
     * Wraps a process started on the target; the given files are deleted when it terminates.
     * A pty cannot be had here, so the options' pty settings are not applied.
     */
    @NotNull
    public static OSProcessHandler createProcessHandler(@NotNull Process process,
                                                        @NotNull TargetedCommandLine commandLine,
                                                        @NotNull TargetEnvironment targetEnvironment,
                                                        @Nullable NodeTargetRunOptions options,
                                                        @Nullable Set<File> filesToDelete) throws ExecutionException {
        OSProcessHandler handler = new OSProcessHandler(process,
                commandLine.getCommandPresentation(targetEnvironment), commandLine.getCharset());
        if (filesToDelete != null && !filesToDelete.isEmpty()) {
            handler.addProcessListener(new ProcessListener() {
                @Override
                public void processTerminated(@NotNull ProcessEvent event) {
                    for (File file : filesToDelete) {
                        try {
                            Files.deleteIfExists(file.toPath());
                        } catch (IOException e) {
                            LOG.warn("Cannot delete " + file + ": " + e.getMessage());
                        }
                    }
                }
            });
        }
        return handler;
    }

    /**
     * Runs the command and captures its output; a run longer than timeoutMs is stopped and
     * reported as timed out.
     */
    @NotNull
    public static ProcessOutput execute(@NotNull GeneralCommandLine commandLine, int timeoutMs) throws ExecutionException {
        return new CapturingProcessRunner(new OSProcessHandler(commandLine)).runProcess(timeoutMs, true);
    }

    /**
     * As {@link #execute(GeneralCommandLine, int)}, and the process is stopped as soon as the
     * indicator is canceled.
     */
    @NotNull
    public static ProcessOutput execute(@NotNull GeneralCommandLine commandLine, @NotNull ProgressIndicator indicator,
                                        int timeoutMs) throws ExecutionException {
        return new CapturingProcessRunner(new OSProcessHandler(commandLine)).runProcess(indicator, timeoutMs, true);
    }

    private LaunchUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
