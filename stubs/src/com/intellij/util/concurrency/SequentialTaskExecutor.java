/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SequentialTaskExecutor {
    private SequentialTaskExecutor() {
    }

    /** Runs its tasks one after another on a daemon thread of this name. */
    public static ExecutorService createSequentialApplicationPoolExecutor(String name) {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }
}
