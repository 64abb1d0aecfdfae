/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public class ProgramParametersUtil {
    /** Replaces the path macros $PROJECT_DIR$ and $USER_HOME$. */
    public static String expandPathAndMacros(String text, Module module, Project project) {
        if (text == null) return null;
        String result = text.replace("$USER_HOME$", System.getProperty("user.home"));
        String base = project == null ? null : project.getBasePath();
        return base == null ? result : result.replace("$PROJECT_DIR$", base);
    }
}
