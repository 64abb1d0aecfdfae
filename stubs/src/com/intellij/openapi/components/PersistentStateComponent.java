/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.components;

/** A service whose state could be saved; this host keeps it in memory only. */
public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);
}
