/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.platform;

import javax.swing.Icon;

/** A kind of project the new-project wizard can create. */
public interface ProjectTemplate {
    String getName();

    String getDescription();

    Icon getIcon();
}
