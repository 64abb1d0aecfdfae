/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;

/** An editable copy of a module's roots; the single content root cannot change here, so commit keeps it. */
public class ModifiableRootModel {
    private final Module module;

    ModifiableRootModel(Module module) {
        this.module = module;
    }

    public Module getModule() {
        return module;
    }

    public ContentEntry[] getContentEntries() {
        VirtualFile dir = ProjectUtil.guessProjectDir(module.getProject());
        return dir == null ? new ContentEntry[0] : new ContentEntry[]{new ContentEntry(dir)};
    }

    public void commit() {
    }

    public void dispose() {
    }
}
