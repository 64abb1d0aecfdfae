/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.project;

import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Disposer;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The open projects and the default one. */
public class ProjectManager {
    private static final ProjectManager INSTANCE = new ProjectManager();
    private final List<Project> openProjects = new CopyOnWriteArrayList<>();
    private volatile Project defaultProject;

    public static ProjectManager getInstance() {
        return INSTANCE;
    }

    public Project[] getOpenProjects() {
        return openProjects.toArray(new Project[0]);
    }

    public Project getDefaultProject() {
        if (defaultProject == null) {
            synchronized (this) {
                if (defaultProject == null) defaultProject = new ProjectImpl(null);
            }
        }
        return defaultProject;
    }

    /** Opens a project on a folder and runs its post-startup activities (see StartupManager). */
    public Project loadAndOpenProject(String folder) {
        ProjectImpl project = new ProjectImpl(Path.of(folder));
        openProjects.add(project);
        StartupManager.getInstance(project).runPostStartupActivities();
        return project;
    }

    public boolean closeAndDispose(Project project) {
        openProjects.remove(project);
        Disposer.dispose(project);
        return true;
    }
}
