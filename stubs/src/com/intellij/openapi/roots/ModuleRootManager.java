/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;

public class ModuleRootManager {
    private final Module module;

    private ModuleRootManager(Module module) {
        this.module = module;
    }

    public static ModuleRootManager getInstance(Module module) {
        return new ModuleRootManager(module);
    }

    /**
     * Gives the project folder, unlike IntelliJ, which gives the module's own configured content
     * roots.
     */
    public VirtualFile[] getContentRoots() {
        VirtualFile dir = ProjectUtil.guessProjectDir(module.getProject());
        return dir == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{dir};
    }

    public ModifiableRootModel getModifiableModel() {
        return new ModifiableRootModel();
    }
}
