/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.projectView.actions;

import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.vfs.VirtualFile;

public final class MarkRootsManager {
    private MarkRootsManager() {
    }

    /** The stand-in's modules keep no content entries, so there is none to find. */
    public static ContentEntry findContentEntry(ModifiableRootModel model, VirtualFile file) {
        return null;
    }
}
