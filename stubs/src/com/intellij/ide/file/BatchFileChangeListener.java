/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.file;

import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;

public interface BatchFileChangeListener {
    Topic<BatchFileChangeListener> TOPIC = new Topic<>("Batch file change", BatchFileChangeListener.class);

    default void batchChangeStarted(Project project, String activityName) {
    }

    default void batchChangeCompleted(Project project) {
    }
}
