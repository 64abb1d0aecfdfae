/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import java.util.HashMap;
import java.util.Map;

/** One invocation of an action: the data the host supplies (project, file, ...) and the presentation to fill. */
public class AnActionEvent {
    private final Map<DataKey<?>, Object> data;
    private final Presentation presentation;

    public AnActionEvent(Map<DataKey<?>, ?> data, Presentation presentation) {
        this.data = new HashMap<>(data);
        this.presentation = presentation;
    }

    /** An event for the action, starting from a copy of its template presentation. */
    public static AnActionEvent createEvent(AnAction action, Map<DataKey<?>, ?> data) {
        return new AnActionEvent(data, action.getTemplatePresentation().clone());
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(DataKey<T> key) {
        return (T) data.get(key);
    }

    public Project getProject() {
        return getData(CommonDataKeys.PROJECT);
    }

    public Presentation getPresentation() {
        return presentation;
    }
}
