/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** Work run once after a project opens (extension point com.intellij.postStartupActivity). */
public interface ProjectActivity {
    Object execute(Project project, Continuation<? super Unit> continuation);
}
