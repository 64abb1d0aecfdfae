/*
 * Runs Jest tests in RUN mode. It resolves a local Node.js interpreter, writes the list of test
 * files for the configured scope before the process starts, and launches Jest through npx with
 * that list. It then attaches an SM test runner console. The list file is removed when the process
 * terminates, or right away if launching fails. A message-bus subscription drives file-level
 * spinners and lives only as long as the process.
 */
package com.obriro.nodejs.test.jest

import com.obriro.nodejs.NodeJsBundle
import com.obriro.nodejs.boilerplate.NodeProcessAdapter
import com.obriro.nodejs.boilerplate.npx.NpxNodePackage
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.obriro.nodejs.test.tsx.TestScopeResolver
import com.obriro.nodejs.utils.NodeProgressUtil
import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsListener
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.execution.testframework.ui.BaseTestsOutputConsoleView
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.nio.file.Path

/**
 * Run profile state for Jest RUN mode.
 *
 * Test file discovery is performed synchronously in [startProcess] via
 * `JestTestFilesPreloader.listTestFiles` wrapped in a progress task.
 * The resulting list file is passed to the Jest process and deleted when it terminates.
 *
 * Jest-specific: [installFileSpinnerSupport] subscribes to [SMTRunnerEventsListener.TEST_STATUS]
 * to enable file-level spinners.
 */
class JestRunProfileState(
    environment: ExecutionEnvironment,
    private val configuration: JestTestRunConfiguration
) : CommandLineState(environment) {

    /**
     * Steps run in a fixed order: resolve the interpreter, find the working directory, require a
     * local interpreter, list the test files, then build the process. Each earlier failure throws
     * an ExecutionException before any list file exists.
     */
    override fun startProcess(): ProcessHandler {
        val nodeInterpreter = NodeJsInterpreterRef.create(configuration.interpreter)
            .resolveWithoutAliases(configuration.project)
            ?: throw ExecutionException("Node.js interpreter is not configured")

        // With refresh set to false, a directory not yet known to the VFS yields null, and that
        // null is passed on to scope resolution and the process computable.
        val projectDir = VfsUtil.findFile(File(configuration.workingDirectory).toPath(), false)
        val localInterpreter = NodeJsLocalInterpreter.tryCast(nodeInterpreter)
            ?: throw ExecutionException(
                "Jest Test Runner (RUN) requires a local Node.js interpreter, " +
                    "but got: ${nodeInterpreter.presentableName}"
            )

        // Discovery blocks here, so the list file exists before Jest is started and can be handed
        // to its command line.
        val tempListFile = discoverTestFiles(projectDir, localInterpreter)

        // No termination listener exists yet, so any failure here, including a null result that
        // `!!` turns into a NullPointerException, must delete the list file itself before
        // rethrowing.
        val handler = try {
            JestTestRunProcessComputable(
                configuration.project, nodeInterpreter, NpxNodePackage(localInterpreter.interpreterSystemDependentPath),
                projectDir, configuration, tempListFile
            ).compute()!!
        } catch (e: Throwable) {
            tempListFile?.toFile()?.delete()
            throw e
        }
        // The listener is attached only after the handler exists, which is why the catch block
        // above handles the earlier failure path.
        deleteListFileOnTermination(handler, tempListFile)
        return handler
    }

    /**
     * Lists the Jest test files under the resolved scope and returns the path of
     * the file holding that list, or null.
     */
    private fun discoverTestFiles(projectDir: VirtualFile?, localInterpreter: NodeJsLocalInterpreter): Path? {
        // The scope is turned into Jest CLI arguments together with the run filter type, so
        // discovery lists the same files the run will target.
        val scope = TestScopeResolver.resolve(projectDir, configuration.testScope)
        val scopeArgs = JestTestRunProcessComputable.buildScopeArgs(scope, configuration.testRunFilterType)
        return NodeProgressUtil.withProgressSync(
            configuration.project,
            NodeJsBundle.message("jest.test.discovery.progress.title")
        ) {
            // The progress indicator is read inside the block, so the listing gets the indicator
            // of the task that `withProgressSync` opened.
            JestTestFilesPreloader.listTestFiles(
                configuration.workingDirectory, localInterpreter,
                scopeArgs, ProgressManager.getInstance().progressIndicator
            )
        }
    }

    /**
     * Deletes the temp list file after the Jest process terminates.
     */
    private fun deleteListFileOnTermination(handler: ProcessHandler, tempListFile: Path?) {
        // A null path means discovery produced no list file, so there is nothing to clean up.
        if (tempListFile == null) return
        handler.addProcessListener(NodeProcessAdapter(listOf(tempListFile)))
    }

    /**
     * Overridden so the process is started first and then wrapped in a test-runner console instead
     * of the plain console.
     */
    override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult {
        val processHandler = startProcess()
        val console = createTestConsole(processHandler, executor)
        val actions = createActions(console, processHandler, executor)
        return DefaultExecutionResult(console, processHandler, *actions)
    }

    private fun createTestConsole(processHandler: ProcessHandler, executor: Executor): BaseTestsOutputConsoleView {
        val consoleProperties = JestTestConsoleProperties(configuration, JestTestConsoleProperties.FRAMEWORK_NAME, executor)
        val console = SMTestRunnerConnectionUtil.createAndAttachConsole(
            JestTestConsoleProperties.FRAMEWORK_NAME, processHandler, consoleProperties
        )
        installFileSpinnerSupport(console, processHandler, configuration.project)
        return console
    }

    /**
     * Subscribes a [JestTestFileSpinnerListener] to TEST_STATUS for as long as the process runs.
     */
    private fun installFileSpinnerSupport(
        console: BaseTestsOutputConsoleView,
        processHandler: ProcessHandler,
        project: com.intellij.openapi.project.Project
    ) {
        // Only an SMTRunnerConsoleView has a results viewer. Any other console type, or a missing
        // viewer, skips spinner support without error.
        val consoleView = console as? SMTRunnerConsoleView ?: return
        val resultsForm = consoleView.getResultsViewer() ?: return
        // Disposing this on process termination disconnects the message bus connection below, so
        // the spinner listener stops getting TEST_STATUS events from later runs in the same
        // project.
        val listenerDisposable = Disposer.newDisposable("Jest file spinner listener")
        processHandler.addProcessListener(object : ProcessListener {
            override fun processTerminated(event: ProcessEvent) {
                Disposer.dispose(listenerDisposable)
            }
        })
        project.messageBus.connect(listenerDisposable)
            .subscribe(SMTRunnerEventsListener.TEST_STATUS, JestTestFileSpinnerListener(resultsForm))
    }

}
