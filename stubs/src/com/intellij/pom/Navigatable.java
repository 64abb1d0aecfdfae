/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.pom;

public interface Navigatable {
    void navigate(boolean requestFocus);

    boolean canNavigate();
}
