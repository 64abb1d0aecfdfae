/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.startup;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Runs a project's post-startup activities when it opens, then the work queued to run after opening. */
public class StartupManager {
    private static final ExtensionPointName<ProjectActivity> POST_STARTUP = ExtensionPointName.create("com.intellij.postStartupActivity");
    private final Project project;
    private final List<Runnable> afterOpened = new ArrayList<>();
    private final List<Outcome> outcomes = new ArrayList<>();
    private boolean opened;

    /** What one activity did: its class and the failure it ended with (null when it completed). */
    public record Outcome(String activity, Throwable failure) {
    }

    public StartupManager(Project project) {
        this.project = project;
    }

    public static StartupManager getInstance(Project project) {
        return project.getService(StartupManager.class);
    }

    /** Called when the project opens: each activity's execute(project, continuation) in turn, then the queued work. */
    public void runPostStartupActivities() {
        for (ProjectActivity activity : POST_STARTUP.getExtensionList()) {
            Throwable failure = null;
            try {
                CompletableFuture<Object> done = new CompletableFuture<>();
                Object result = activity.execute(project, new Continuation<Unit>() {
                    @Override
                    public CoroutineContext getContext() {
                        return EmptyCoroutineContext.INSTANCE;
                    }

                    @Override
                    public void resumeWith(Object value) {
                        done.complete(value);
                    }
                });
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) done.get();
            } catch (Throwable e) {
                failure = e;
                Logger.getInstance(StartupManager.class).error("post-startup activity " + activity.getClass().getName() + " failed", e);
            }
            synchronized (this) {
                outcomes.add(new Outcome(activity.getClass().getName(), failure));
            }
        }
        List<Runnable> queued;
        synchronized (this) {
            opened = true;
            queued = new ArrayList<>(afterOpened);
            afterOpened.clear();
        }
        queued.forEach(Runnable::run);
    }

    public synchronized List<Outcome> getOutcomes() {
        return List.copyOf(outcomes);
    }

    /** Runs now if the project has opened, else right after its startup activities. */
    public void runAfterOpened(Runnable runnable) {
        synchronized (this) {
            if (!opened) {
                afterOpened.add(runnable);
                return;
            }
        }
        runnable.run();
    }
}
