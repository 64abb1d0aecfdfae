/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.actionSystem;

import com.intellij.ide.plugins.PluginLoader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The registry of actions by id; the host registers the plug-in's actions read from plugin.xml. */
public class ActionManager {
    private static final ActionManager INSTANCE = new ActionManager();
    private final Map<String, AnAction> actions = new ConcurrentHashMap<>();

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    /** The action of that id; one declared in a plugin.xml is made on first request, its text taken from there. */
    public AnAction getAction(String id) {
        return id == null ? null : actions.computeIfAbsent(id, k -> PluginLoader.actions().stream()
                .filter(a -> k.equals(a.id()) && a.className() != null).findFirst().map(ActionManager::create).orElse(null));
    }

    private static AnAction create(PluginLoader.Action a) {
        try {
            var c = Class.forName(a.className(), true, ActionManager.class.getClassLoader()).getDeclaredConstructor();
            c.setAccessible(true);
            AnAction action = (AnAction) c.newInstance();
            if (action.getTemplatePresentation().getText() == null) action.getTemplatePresentation().setText(a.attributes().get("text"));
            return action;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create action " + a.id(), e);
        }
    }
}
