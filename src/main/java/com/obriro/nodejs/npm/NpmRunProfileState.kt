/*
 * Runs an npm command for a run configuration and shows its output in a console. The constructor
 * looks for package.json under the configured working directory once. execute calls startProcess,
 * which resolves the Node.js interpreter and the npm package and passes them to
 * NpmRunConsoleProcessComputable to launch the process. It then calls createConsole, which adds
 * stack-trace, extra console and TypeScript error filters that share the package.json directory.
 * The console is attached to the process before the actions are built from both.
 */
package com.obriro.nodejs.npm

import com.obriro.nodejs.interpreter.NodeJsInterpreterRef
import com.obriro.nodejs.npm.configuration.NpmRunConfiguration
import com.obriro.nodejs.npm.filter.NodeConsoleAdditionalFilter
import com.obriro.nodejs.npm.filter.NodeStackTraceFilter
import com.obriro.nodejs.npm.filter.TypeScriptErrorConsoleFilter
import com.obriro.nodejs.utils.LaunchUtils
import com.obriro.nodejs.utils.NodeUtil
import com.obriro.nodejs.utils.PackageJsonUtil
import com.obriro.nodejs.wizard.runner.NpmRunConsoleProcessComputable
import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import java.io.File
import java.nio.file.Paths

class NpmRunProfileState(environment: ExecutionEnvironment, private val configuration: NpmRunConfiguration) : CommandLineState(environment) {
    /**
     * Looked up once at construction, without refreshing the virtual file system. It is null when
     * the working directory is not in the VFS or has no package.json child, and then the console
     * filters get no directory.
     */
    private val packageJsonFile = VfsUtil.findFile(Paths.get(configuration.workingDirectory), false)?.let { PackageJsonUtil.findChildPackageJsonFile(it) }

    override fun startProcess(): ProcessHandler {
        // Resolves the interpreter whose reference name is saved in the configuration. A null
        // result stops the launch with an ExecutionException before any process starts.
        val interpreter = NodeJsInterpreterRef.create(configuration.referenceName).resolve(configuration.project)
            ?: throw ExecutionException("Node.js interpreter is not configured")


        // May be null when the directory is not known to the VFS; it is passed on unchanged.
        val projectDir = VfsUtil.findFile(File(configuration.workingDirectory).toPath(), false)
        val npmPackage = NodeUtil.findBinaryFilePackage(interpreter, "npm")


        return NpmRunConsoleProcessComputable(
            configuration.project,
            interpreter,
            npmPackage,
            projectDir,
            configuration
        ).compute()
    }


    @Throws(ExecutionException::class)
    override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult {
        val processHandler = startProcess()
        val console = createConsole(processHandler)
        console.attachToProcess(processHandler)
        val actions = createActions(console, processHandler, executor)
        return DefaultExecutionResult(console, processHandler, *actions)
    }

    fun createConsole(processHandler: ProcessHandler): ConsoleView {
        // Parent directory of package.json, or null when none was found. All three filters receive
        // this same directory.
        val packageJsonDir = packageJsonFile?.let { VfsUtilCore.virtualToIoFile(it).parentFile }
        val consoleView = LaunchUtils.createConsole(processHandler, environment.project, false)
        consoleView.addMessageFilter(NodeStackTraceFilter(environment.project, packageJsonDir))
        consoleView.addMessageFilter(NodeConsoleAdditionalFilter(environment.project, packageJsonDir))
        consoleView.addMessageFilter(TypeScriptErrorConsoleFilter(environment.project, packageJsonDir))

        return consoleView
    }

}
