/*
 * Opens a project in a temporary folder, adds one DAP run configuration, then runs the plug-in's
 * startup activity on it. With the platform left unverified, the test checks two things: the
 * configuration cannot be prepared for a real file, and by the end the run manager holds no
 * settings at all. The configuration is added before the starter runs, so the empty list at the
 * end shows it was taken away rather than never created.
 */
package com.obriro.nodejs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.obriro.nodejs.dap.DAPAdapterManager;
import com.obriro.nodejs.dap.configurations.DAPRunConfiguration;
import com.obriro.nodejs.dap.configurations.DAPRunConfigurationType;
import com.obriro.nodejs.utils.NodePlatformUtils;
import host.Ide;
import java.nio.file.Files;
import java.nio.file.Path;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1: the plug-in loads from its jar on the stand-in host and a project opens through its startup activity. */
class PluginStartTest {

    @Test
    void openingAProjectWithTheRefusingLicenceServerRemovesTheDapConfigurations(@TempDir Path folder) throws Exception {
        Project project = Ide.open(folder.toString(), false);
        // Both sides are resolved to real paths, so a temporary folder reached through a symbolic
        // link still compares equal to the project's base path.
        assertEquals(folder.toRealPath().toString(), Path.of(project.getBasePath()).toRealPath().toString());

        RunManager runManager = RunManager.getInstance(project);
        RunnerAndConfigurationSettings dap = runManager.createConfiguration("file.js",
                DAPRunConfigurationType.getInstance().getConfigurationFactories()[0]);
        runManager.addConfiguration(dap);
        assertTrue(dap.getConfiguration() instanceof DAPRunConfiguration);

        // execute is a Kotlin suspend function, so Java has to pass a Continuation; this one has
        // an empty context and ignores whatever result it is resumed with.
        new PluginStarter().execute(project, new Continuation<>() {
            public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            public void resumeWith(Object result) { }
        });

        assertFalse(NodePlatformUtils.verified());
        Path file = Files.writeString(folder.resolve("file.js"), "console.log(1)");
        // Preparation is refused for a real file on disk, so the refusal does not come from a
        // missing file.
        assertFalse(DAPAdapterManager.getInstance().prepareConfiguration((DAPRunConfiguration) dap.getConfiguration(),
                LocalFileSystem.getInstance().findFileByNioFile(file), project));
        assertTrue(runManager.getAllSettings().isEmpty());
        Ide.close(project);
    }
}
