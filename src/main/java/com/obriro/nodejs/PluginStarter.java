/*
 * Runs when a project starts up: checks whether a usable Node runtime is available, then has the
 * DAP adapter manager rebuild its adapter servers for the project using that result.
 */
package com.obriro.nodejs;

import com.obriro.nodejs.dap.DAPAdapterManager;
import com.obriro.nodejs.utils.NodePlatformUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.ProjectActivity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// 插件启动时执行要做的事情
public class PluginStarter implements ProjectActivity {

    @Override
    public @Nullable Object execute(@NotNull Project project, @NotNull Continuation<? super Unit> continuation) {
        if (project == null) {
            reportNullViolation(0);
        }

        if (continuation == null) {
            reportNullViolation(1);
        }

        // This must run before the rebuild, because its result is passed into it.
        boolean nodeAvailable = NodePlatformUtils.verified();

        DAPAdapterManager.getInstance().rebuildDAPAdapterServers(project, nodeAvailable);

        // The continuation is never used, so all the work finishes inside this call before null is
        // returned.
        return null;
    }

    private static void reportNullViolation(int code) {
        String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null",
                code == 1 ? "continuation" : "project", "com/obriro/nodejs/PluginStarter", "execute");
        throw new IllegalArgumentException(message);
    }
}
