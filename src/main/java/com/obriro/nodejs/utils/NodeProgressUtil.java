/*
 * Runs ThrowableComputable work under IntelliJ progress indicators, either a new background
 * indicator or a caller-supplied one through ProgressManager.runProcess, or a cancellable modal
 * dialog through runProcessWithProgressSynchronously. On the runProcess path the private compute
 * adapter rethrows an ExecutionException wrapped in ProcessCanceledException, while the
 * synchronous variant lets it reach the caller unchanged. It also builds a localized starting
 * title and supplies a non-null indicator.
 */
package com.obriro.nodejs.utils;

import com.obriro.nodejs.NodeJsBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.ThrowableComputable;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class NodeProgressUtil {

    public static <T> T withBackgroundProgress(@NotNull Project project,
                                               @NlsContexts.ProgressTitle @NotNull String processTitle,
                                               @NotNull ThrowableComputable<T, ExecutionException> compute) throws ProcessCanceledException {
        // The final true makes the indicator cancellable; the work itself runs on the calling
        // thread through withProgress.
        ProgressIndicator progressIndicator =
                new BackgroundableProcessIndicator(project, processTitle, null, "", true);
        return withProgress(compute, progressIndicator);
    }

    @NotNull
    public static String starting(@Nls @NotNull String operationName) {
        return NodeJsBundle.message("node.execution.starting.process.progress.title", operationName);
    }


    public static <T> T withProgress(@NotNull ThrowableComputable<T, ExecutionException> compute,
                                     @NotNull ProgressIndicator progressIndicator) throws ProcessCanceledException {
        // runProcess accepts only a Computable, so the adapter turns the checked exception into an
        // unchecked one.
        return ProgressManager.getInstance().runProcess(compute(compute), progressIndicator);
    }

    public static <T> T withProgressSync(@NotNull Project project,
                                         @NotNull String title,
                                         @NotNull ThrowableComputable<T, ExecutionException> compute) throws ProcessCanceledException, ExecutionException {
        // Blocks until the work finishes; the third argument lets the user cancel it.
        return ProgressManager.getInstance().runProcessWithProgressSynchronously(compute, title, true, project);
    }

    public static ProgressIndicator notNullProgressIndicator() {
        // Falls back to an empty indicator when no progress runs on this thread, so callers can
        // use it without null checks.
        return EmptyProgressIndicator.notNullize(ProgressManager.getGlobalProgressIndicator());
    }

    private static <T> Computable<T> compute(@NotNull ThrowableComputable<T, ExecutionException> compute) {
        return () -> {
            try {
                return compute.compute();
            } catch (ExecutionException e) {
                // Callers see a failure as a cancellation and can tell them apart only by the
                // wrapped cause.
                throw new ProcessCanceledException(e);
            }
        };
    }

    private NodeProgressUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
