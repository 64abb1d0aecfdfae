/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.function.BooleanSupplier;

/** A project: a folder opened in the host, with its services and message bus. */
public interface Project extends ComponentManager {
    String getName();

    /** The project folder (system-independent), null for the default project. */
    String getBasePath();

    VirtualFile getBaseDir();

    boolean isDefault();

    /** True once the project is disposed (for "expired" conditions). */
    BooleanSupplier getDisposed();

    void save();
}
