/*
 * Shared lifecycle for web project generators. generate runs a generator's runner and turns its
 * ExecutionException into a user notification. commitModel lets the runner adjust the module's
 * content entry and then commits and saves the model. After an external generator process ends,
 * afterGeneration checks the exit code and aborts on failure; otherwise, on a pooled thread, it
 * may move generated files up from a temporary layout, then calls configureProject and schedules
 * the two smart-mode hooks. Implementations supply getRunnable and configureProject and may
 * override the hooks and generateInLocalDir.
 */
package com.obriro.nodejs.wizard.processor;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.utils.NodePlatformUtils;
import com.obriro.nodejs.utils.NodeProgressUtil;
import com.obriro.nodejs.wizard.runner.NotificationThrowableRunner;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.ide.file.BatchFileChangeListener;
import com.intellij.ide.projectView.actions.MarkRootsManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.util.BackgroundTaskUtil;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.concurrency.NonUrgentExecutor;
import com.intellij.util.concurrency.annotations.RequiresEdt;

import java.io.IOException;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WebProjectProcessor<T> {
    Logger LOG = Logger.getInstance(WebProjectProcessor.class);

    void configureProject(@NotNull Project project, @Nullable VirtualFile projectDir);

    @NotNull
    NotificationThrowableRunner<ExecutionException> getRunnable(@NotNull Project project, @NotNull T settings, @NotNull VirtualFile projectDir);

    /**
     * When true, configure always copies files from the temporary layout, whatever the supplier
     * passed to afterGeneration says.
     */
    default boolean generateInLocalDir() {
        return false;
    }

    /**
     * Only ExecutionException is caught: it is shown as a notification and logged, not rethrown,
     * so callers carry on; runtime exceptions still propagate.
     */
    default void generate(Project project, NotificationThrowableRunner<ExecutionException> throwableRunnable) {
        try {
            throwableRunnable.run();
        } catch (ExecutionException e) {
            throwableRunnable.notifyError(project, e, NodeJsBundle.message("generating.errors.cannot.generate"));
            LOG.warn(e);
        }
    }

    default void commitModel(Module module, VirtualFile baseDir, NotificationThrowableRunner<ExecutionException> throwableRunner) {
        // The modifiable model is committed inside a write action and the project saved. The
        // runner gets the content entry that MarkRootsManager finds for baseDir, so it can change
        // roots before the commit.
        ApplicationManager.getApplication().invokeLaterOnWriteThread(() -> {
            Project project = module.getProject();

            ModifiableRootModel moduleModel = ModuleRootManager.getInstance(module).getModifiableModel();
            ContentEntry contentEntry = MarkRootsManager.findContentEntry(moduleModel, baseDir);
            throwableRunner.customizeModule(baseDir, contentEntry);

            ApplicationManager.getApplication().runWriteAction(moduleModel::commit);
            project.save();
        });
    }

    /**
     * Empty by default; configure schedules it through runWhenSmart, so it runs once indexing has
     * finished.
     */
    @RequiresEdt
    default void onGettingSmartAfterProjectGeneration(@NotNull Project project, @NotNull VirtualFile projectDir) {
    }

    /**
     * Empty by default; configure runs it inside a non-blocking read action restricted to smart
     * mode.
     */
    @RequiresEdt
    default void onReadActionSmartAfterProjectGeneration(@NotNull Project project, @NotNull VirtualFile projectDir) {
    }

    default boolean isErrorProcessExecution(@NotNull Project project,
                                            @NotNull VirtualFile projectDir,
                                            @NotNull ProcessHandler processHandler) {
        // A null exit code, meaning none is known yet, is never treated as an error.
        Integer exitCode = processHandler.getExitCode();
        if (exitCode != null) {
            // On Unix only signal-style codes count: exit 137 is an error, while 1 and 130 are
            // not. On Windows any code above 1 counts, so 1 passes and 2 fails.
            boolean isError = SystemInfo.isUnix && isErrorCode(exitCode);
            if (!isError) {
                isError = SystemInfo.isWindows && exitCode > 1;
            }

            return isError;
        }
        return false;
    }

    default void afterGeneration(@NotNull Project project,
                                 @NotNull VirtualFile projectDir,
                                 @NotNull ProcessHandler processHandler) {
        // A supplier that always answers false means files are copied only when generateInLocalDir
        // is true.
        afterGeneration(project, projectDir, processHandler, () -> false);
    }

    default void afterGeneration(@NotNull Project project,
                                 @NotNull VirtualFile projectDir,
                                 @NotNull ProcessHandler processHandler,
                                 @NotNull Supplier<Boolean> copyFromTempSupplier) {
        if (isErrorProcessExecution(project, projectDir, processHandler)) {
            // Failure aborts with a ProcessCanceledException that carries the exit code in its
            // cause, so nothing is configured.
            throw new ProcessCanceledException(new ExecutionException("Process exit code " + processHandler.getExitCode()));
        } else {
            ApplicationManager.getApplication()
                    .executeOnPooledThread(() -> configure(project, projectDir, copyFromTempSupplier));
        }
    }

    private void configure(@NotNull Project project,
                           @NotNull VirtualFile projectDir,
                           @NotNull Supplier<Boolean> copyFromTempSupplier) {
        // The copy runs before the disposal check, so files are moved even if the project has
        // closed meanwhile.
        if (this.generateInLocalDir() || copyFromTempSupplier.get()) {
            copyFromTemp(project, projectDir);
        }

        if (!project.isDisposed()) {

            configureProject(project, projectDir);

            // Runs the hook at once if indexing is already done, otherwise when it finishes.
            DumbService.Companion.getInstance(project).runWhenSmart(() -> onGettingSmartAfterProjectGeneration(project, projectDir));

            // inSmartMode delays the read action until indexes are ready, and the non-blocking
            // read action is run on the low-priority NonUrgentExecutor.
            ReadAction.nonBlocking(() -> {
                onReadActionSmartAfterProjectGeneration(project, projectDir);
                return null;
            }).inSmartMode(project).submit(NonUrgentExecutor.getInstance());

        }
    }

    // Unix exit codes for termination by signal, except SIGINT (130)
    private static boolean isErrorCode(int exitCode) {
        // For example, 137 gives true, while 130, 128 and 193 give false.
        return exitCode != 130 && exitCode >= 129 && exitCode <= 192;
    }

    private void copyFromTemp(@NotNull Project project, @NotNull VirtualFile projectDir) {
        try {
            // Brackets the move as one batch file change; the finally block always publishes the
            // matching completion, even if the move fails.
            BackgroundTaskUtil.syncPublisher(BatchFileChangeListener.TOPIC).batchChangeStarted(project, NodeJsBundle.message("copying.files"));

            String title = NodeProgressUtil.starting("Copying files");
            ThrowableComputable<Void, ExecutionException> moveFilesComputable = () -> {
                moveLocalUpSameDirectory(projectDir);
                return null;
            };

            NodeProgressUtil.withProgressSync(project, title, moveFilesComputable);
        } catch (ExecutionException e) {
            // A failed move is logged as an error and then escalated to cancellation of the
            // generation.
            LOG.error(e);
            throw new ProcessCanceledException(e);
        } finally {
            BackgroundTaskUtil.syncPublisher(BatchFileChangeListener.TOPIC).batchChangeCompleted(project);
        }
    }

    private void moveLocalUpSameDirectory(VirtualFile projectDir) throws ExecutionException {
        try {
            // The move works on the real file system path, so a synchronous recursive VFS refresh
            // follows to make the changes visible to the IDE.
            NodePlatformUtils.moveLocalUpSameDirectory(VfsUtilCore.virtualToIoFile(projectDir).toPath());
            VfsUtil.markDirtyAndRefresh(false, true, true, projectDir);
        } catch (IOException e) {
            throw new ExecutionException(e);
        }
    }

}
