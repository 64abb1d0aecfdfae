/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide;

import java.util.concurrent.atomic.AtomicLong;

/** Counts refreshes for changes made outside the host (asked for with scheduleRefresh). */
public class SaveAndSyncHandler {
    private static final SaveAndSyncHandler INSTANCE = new SaveAndSyncHandler();
    private final Tracker tracker = new Tracker();

    public static SaveAndSyncHandler getInstance() {
        return INSTANCE;
    }

    public Tracker getExternalChangesTracker() {
        return tracker;
    }

    public void scheduleRefresh() {
        tracker.count.incrementAndGet();
    }

    public static final class Tracker {
        private final AtomicLong count = new AtomicLong();

        public long getModificationCount() {
            return count.get();
        }
    }
}
