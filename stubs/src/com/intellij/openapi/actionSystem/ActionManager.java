/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.actionSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The registry of actions by id; the host registers the plug-in's actions read from plugin.xml. */
public class ActionManager {
    private static final ActionManager INSTANCE = new ActionManager();
    private final Map<String, AnAction> actions = new ConcurrentHashMap<>();

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    public AnAction getAction(String id) {
        return id == null ? null : actions.get(id);
    }

    public void registerAction(String id, AnAction action) {
        actions.put(id, action);
    }
}
