/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.platform.ProjectTemplate;

/** A project template that generates the project into a directory from the settings its peer collects. */
public abstract class WebProjectTemplate<T> implements ProjectTemplate {
    public String getId() {
        return getName();
    }

    public abstract void generateProject(Project project, VirtualFile baseDir, T settings, Module module);

    public abstract ProjectGeneratorPeer<T> createPeer();

    public void configureModule(Module module, VirtualFile baseDir, T settings) {
    }
}
