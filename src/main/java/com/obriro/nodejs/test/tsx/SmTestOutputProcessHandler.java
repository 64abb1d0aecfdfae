/*
 * A process handler with no process behind it: callers push text through print and end it through
 * finish, and listeners see ordinary stdout or stderr output followed by termination. Another
 * handler can carry one as user data under SM_TEST_SINK_KEY, where from finds it.
 */
package com.obriro.nodejs.test.tsx;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputType;
import com.intellij.openapi.util.Key;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SmTestOutputProcessHandler extends ProcessHandler {

    public static final Key<SmTestOutputProcessHandler> SM_TEST_SINK_KEY =
            Key.create("com.obriro.nodejs.test.smTestSink");

    @Nullable
    public static SmTestOutputProcessHandler from(@Nullable final ProcessHandler processHandler) {
        return processHandler == null
                ? null
                : processHandler.getUserData(SM_TEST_SINK_KEY);
    }

    public void print(@NotNull final String text, final boolean error) {
        // Empty chunks are dropped before any listener is notified.
        if (!text.isEmpty()) {
            notifyTextAvailable(text, error ? ProcessOutputType.STDERR : ProcessOutputType.STDOUT);
        }
    }

    public void finish(final int exitCode) {
        // Stops a second termination notice when finish runs again, for example after destroy or
        // detach, both of which end with exit code 0.
        if (!isProcessTerminated()) {
            notifyProcessTerminated(exitCode);
        }
    }

    @Override
    protected void destroyProcessImpl() {
        finish(0);
    }

    @Override
    protected void detachProcessImpl() {
        finish(0);
    }

    @Override
    public boolean detachIsDefault() {
        return true;
    }

    @Override
    @NotNull
    public OutputStream getProcessInput() {
        return OutputStream.nullOutputStream();
    }
}
