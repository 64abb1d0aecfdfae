/*
 * Provides a per-project service whose dispose does nothing; getInstance fetches it from the
 * project, and as a project service it is released together with that project.
 */
package com.obriro.nodejs.internal;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

@Service(Service.Level.PROJECT)
public final class FakeDisposable implements Disposable {

    @Override
    public void dispose() {
    }

    public static FakeDisposable getInstance(@NotNull Project project) {
        if (project == null) {
            reportNullViolation(0);
        }
        return project.getService(FakeDisposable.class);
    }

    /**
     * Ignores its code and always throws IllegalArgumentException naming the project parameter of
     * getInstance.
     */
    private static void reportNullViolation(int code) {
        String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "project", "com/obriro/nodejs/internal/FakeDisposable", "getInstance");

        throw new IllegalArgumentException(message);
    }
}
