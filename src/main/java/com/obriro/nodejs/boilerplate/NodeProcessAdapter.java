/*
 * Process listener that deletes a list of temporary files once the watched process terminates. The
 * list is kept by reference, so paths the caller adds to it before termination are deleted too.
 */
package com.obriro.nodejs.boilerplate;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.io.PathKt;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NodeProcessAdapter extends ProcessAdapter {
    private static final Logger LOG = Logger.getInstance(NodeProcessAdapter.class);
    private final List<Path> tempFilesToDeleteOnTermination;

    public NodeProcessAdapter(List<Path> tempFilesToDeleteOnTermination) {
        this.tempFilesToDeleteOnTermination = tempFilesToDeleteOnTermination;
    }

    @Override
    public void processTerminated(@NotNull ProcessEvent processEvent) {
        if (processEvent == null) {
            reportNullViolation(0);
        }
        // One try covers the whole loop, so the first failed deletion stops the remaining ones.
        // The error is logged rather than propagated to the caller of processTerminated, and a
        // null list ends the same way through the caught exception.
        try {
            for (Path path : this.tempFilesToDeleteOnTermination) {
                PathKt.delete(path, true);
            }
        } catch (Throwable throwable) {
            LOG.error("Failed to delete temp files", throwable);
        }
    }

    private static void reportNullViolation(int code) {
        String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null",
                "processEvent", "com/obriro/nodejs/boilerplate/NodeProcessAdapter", "processTerminated");
        throw new IllegalArgumentException(message);
    }
}
