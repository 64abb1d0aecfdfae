/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide;

/** Tracks refreshes for changes made outside the host; the stand-in schedules none, so the count stays 0. */
public class SaveAndSyncHandler {
    private static final SaveAndSyncHandler INSTANCE = new SaveAndSyncHandler();
    private final Tracker tracker = new Tracker();

    public static SaveAndSyncHandler getInstance() {
        return INSTANCE;
    }

    public Tracker getExternalChangesTracker() {
        return tracker;
    }

    public static final class Tracker {
        public long getModificationCount() {
            return 0;
        }
    }
}
