/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.wm;

/** A main window of the IDE. */
public interface IdeFrame {
}
