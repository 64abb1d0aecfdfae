/*
 * Runs tests with the Node.js test runner through tsx in RUN mode. `startProcess` checks, in
 * order, that the interpreter resolves, that a tsx binary can be found, and that the interpreter
 * is local. It then hands the process launch to `NodeJsTestRunProcessComputable`. `execute` starts
 * that process and attaches an SM test runner console to it.
 */
package com.obriro.nodejs.test.tsx

import com.obriro.nodejs.boilerplate.node.NodePackage
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil
import com.intellij.execution.testframework.ui.BaseTestsOutputConsoleView
import com.intellij.openapi.vfs.VfsUtil
import java.io.File

/**
 * Run profile state for the Node.js test runner; requires tsx and a local Node.js interpreter.
 *
 * Console is the test runner console created via [SMTestRunnerConnectionUtil].
 */
class TsxRunProfileState(
    environment: ExecutionEnvironment,
    private val configuration: NodeJsTestRunConfiguration
) : CommandLineState(environment) {

    override fun startProcess(): ProcessHandler {
        val nodeInterpreter = NodeJsInterpreterRef.create(configuration.interpreter)
            .resolveWithoutAliases(configuration.project)
            ?: throw ExecutionException("Node.js interpreter is not configured")

        // A working directory that is not found in the VFS gives null. That null is still used for
        // the tsx lookup and for the process computable.
        val projectDir = VfsUtil.findFile(File(configuration.workingDirectory).toPath(), false)
        // Only the presence of tsx is checked and the resolved path is discarded. Because this
        // check runs before the local-interpreter check, a missing tsx is reported first even for
        // a non-local interpreter.
        TsxPackageResolver.resolveTsxExecutablePath(nodeInterpreter, projectDir)
            ?: throw ExecutionException(
                "tsx binary not found. Install tsx or configure the Node.js interpreter."
            )
        val localInterpreter = NodeJsLocalInterpreter.tryCast(nodeInterpreter)
            ?: throw ExecutionException(
                "Node.js Test Runner (RUN) requires a local Node.js interpreter, " +
                    "but got: ${nodeInterpreter.presentableName}"
            )
        val nodeExecutablePackage = NodePackage(localInterpreter.interpreterSystemDependentPath)
        // The handler from `compute` is returned as is. No temporary file is created here, so
        // nothing needs cleanup on failure.
        return NodeJsTestRunProcessComputable(
            configuration.project, nodeInterpreter, nodeExecutablePackage, projectDir, configuration
        ).compute()
    }

    override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult {
        val processHandler = startProcess()
        val console = createTestConsole(processHandler, executor)
        val actions = createActions(console, processHandler, executor)
        return DefaultExecutionResult(console, processHandler, *actions)
    }

    /**
     * Unlike the Jest state, no file spinner listener is subscribed. The console only reports the
     * test events parsed from the process output.
     */
    private fun createTestConsole(processHandler: ProcessHandler, executor: Executor): BaseTestsOutputConsoleView {
        val consoleProperties = NodeJsTestConsoleProperties(configuration, NodeJsTestConsoleProperties.FRAMEWORK_NAME, executor)
        return SMTestRunnerConnectionUtil.createAndAttachConsole(
            NodeJsTestConsoleProperties.FRAMEWORK_NAME, processHandler, consoleProperties
        )
    }

}
