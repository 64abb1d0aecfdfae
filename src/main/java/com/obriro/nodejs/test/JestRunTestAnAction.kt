/*
 * Context action that runs the Jest tests of a file or directory with the platform run executor,
 * leaving the base configuration unchanged.
 */
package com.obriro.nodejs.test

import com.intellij.execution.Executor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.icons.AllIcons

class JestRunTestAnAction : JestTestContextActionBase(
    AllIcons.RunConfigurations.TestState.Run,
    "jest.test.context.run.directory.text",
    "jest.test.context.run.file.text"
) {
    private val executor: Executor = DefaultRunExecutor.getRunExecutorInstance()

    override fun getExecutor(): Executor = executor
}
