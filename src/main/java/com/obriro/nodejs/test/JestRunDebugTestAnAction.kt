/*
 * Context action that debugs the Jest tests of a file or directory with the platform debug
 * executor. Before launch, it points the configuration's serverId at a DAP server definition
 * chosen for a single test file.
 */
package com.obriro.nodejs.test

import com.obriro.nodejs.dap.DAPAdapterManager
import com.obriro.nodejs.dap.definitions.DAPServerDefinition
import com.obriro.nodejs.test.jest.JestTestRunConfiguration
import com.intellij.execution.Executor
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class JestRunDebugTestAnAction : JestTestContextActionBase(
    AllIcons.Actions.StartDebugger,
    "jest.test.context.debug.directory.text",
    "jest.test.context.debug.file.text"
) {
    private val executor: Executor = DefaultDebugExecutor.getDebugExecutorInstance()

    override fun getExecutor(): Executor = executor

    override fun customizeConfiguration(config: JestTestRunConfiguration, project: Project, target: VirtualFile) {
        // For a directory, the first test file found under it picks the server; if none is found,
        // serverId keeps its default.
        val serverTarget = if (target.isDirectory) JestTestContextSupport.findFirstTestFile(target) else target
        if (serverTarget == null) return
        val serverDefinition: DAPServerDefinition<*>? = DAPAdapterManager.getInstance().getServerDefinition(null, serverTarget, project)
        // When no definition matches, serverId is left unchanged and the run still proceeds.
        if (serverDefinition != null) {
            config.serverId = serverDefinition.id
        }
    }
}
