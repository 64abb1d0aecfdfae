/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util.concurrency;

import com.intellij.openapi.diagnostic.Logger;

import java.awt.EventQueue;

public final class ThreadingAssertions {
    private ThreadingAssertions() {
    }

    /** Reports (to standard error) a call made outside the event dispatch thread. */
    public static void assertEventDispatchThread() {
        if (!EventQueue.isDispatchThread()) {
            Logger.getInstance(ThreadingAssertions.class).error("Access is allowed from the event dispatch thread only", new Throwable());
        }
    }
}
