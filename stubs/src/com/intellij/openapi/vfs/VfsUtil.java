/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.vfs;

import java.nio.file.Path;

public class VfsUtil extends VfsUtilCore {
    public static VirtualFile findFile(Path path, boolean refresh) { return LocalFileSystem.getInstance().findFileByNioFile(path); }

    public static VirtualFile getUserHomeDir() { return LocalFileSystem.getInstance().findFileByPath(System.getProperty("user.home")); }

    /** Local files are read fresh on every call, so there is nothing to refresh. */
    public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile... files) {}
}
