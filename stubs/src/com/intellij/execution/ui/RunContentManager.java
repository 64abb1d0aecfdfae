/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.ui;

import com.intellij.execution.Executor;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** The runs shown in a project (their consoles print to standard output). */
public class RunContentManager {
    private static final Map<Project, RunContentManager> INSTANCES = new WeakHashMap<>();
    private final List<RunContentDescriptor> descriptors = new ArrayList<>();

    public static RunContentManager getInstance(Project project) {
        synchronized (INSTANCES) {
            return INSTANCES.computeIfAbsent(project, p -> new RunContentManager());
        }
    }

    public void showRunContent(Executor executor, RunContentDescriptor descriptor) {
        synchronized (descriptors) {
            descriptors.add(descriptor);
        }
        System.out.println("[" + executor.getId() + "] " + descriptor.getDisplayName());
        System.out.flush();
    }

    public List<RunContentDescriptor> getAllDescriptors() {
        synchronized (descriptors) {
            return new ArrayList<>(descriptors);
        }
    }
}
