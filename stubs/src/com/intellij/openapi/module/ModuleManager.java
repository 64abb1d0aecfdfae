/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

/** The modules of a project: one, named after the project. */
public class ModuleManager {
    private final Module module;

    public ModuleManager(Project project) {
        module = new Module() {
            @Override
            public String getName() {
                return project.getName();
            }

            @Override
            public Project getProject() {
                return project;
            }

            @Override
            public String toString() {
                return "Module '" + getName() + "'";
            }
        };
    }

    public static ModuleManager getInstance(Project project) {
        return project.getService(ModuleManager.class);
    }

    public Module[] getModules() {
        return new Module[]{module};
    }

    public Module findModuleByName(String name) {
        return module.getName().equals(name) ? module : null;
    }
}
