/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi;

/** Something that releases its resources once, when its parent (see Disposer) goes. */
public interface Disposable {
    void dispose();
}
