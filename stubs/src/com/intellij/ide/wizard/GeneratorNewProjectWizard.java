/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.wizard;

import javax.swing.Icon;

/** An entry of the new-project wizard. */
public interface GeneratorNewProjectWizard {
    String getId();

    String getName();

    Icon getIcon();

    default boolean isEnabled() {
        return true;
    }
}
