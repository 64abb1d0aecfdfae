/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.roots;

/** An editable copy of a module's roots; the single content root cannot change here, so commit keeps it. */
public class ModifiableRootModel {
    public void commit() {
    }
}
