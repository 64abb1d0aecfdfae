/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.vfs;

public class InvalidVirtualFileAccessException extends RuntimeException {
    public InvalidVirtualFileAccessException(VirtualFile file) { super("Accessing invalid virtual file: " + file.getUrl()); }
}
