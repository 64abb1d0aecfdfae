/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.command;

import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.util.ThrowableRunnable;

/** A named, undoable write: here a write action run directly (no undo stack). */
public final class WriteCommandAction {
    private WriteCommandAction() {
    }

    public static Builder writeCommandAction(Project project) {
        return new Builder();
    }

    public static final class Builder {
        public Builder withName(String name) {
            return this;
        }

        public <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
            WriteAction.run(action);
        }
    }
}
