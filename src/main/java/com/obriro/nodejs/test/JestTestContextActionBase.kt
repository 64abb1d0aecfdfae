/*
 * Base for context actions that launch Jest on a selected file or directory. update shows the
 * action only when there is a project and a target that JestTestContextSupport accepts. It labels
 * the action with the directory or file message key, filled with the target's name.
 * actionPerformed repeats that check and builds a base configuration. It then lets subclasses
 * adjust it through customizeConfiguration, registers it as a temporary configuration and runs it
 * with the subclass's executor.
 */
package com.obriro.nodejs.test

import com.obriro.nodejs.NodeJsBundle
import com.obriro.nodejs.test.jest.JestTestRunConfiguration
import com.obriro.nodejs.test.jest.JestTestRunConfigurationType
import com.intellij.execution.Executor
import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon

abstract class JestTestContextActionBase(
    icon: Icon,
    private val directoryTextKey: String,
    private val fileTextKey: String
) : AnAction(), DumbAware {

    init {
        templatePresentation.icon = icon
    }

    protected abstract fun getExecutor(): Executor

    /**
     * update runs on a background thread, where the recursive test-file search behind
     * isJestTestTarget may visit up to its entry limit.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        val project = e.project
        val target = e.getData(CommonDataKeys.VIRTUAL_FILE)
        if (project == null || target == null || !JestTestContextSupport.isJestTestTarget(target)) {
            e.presentation.isEnabledAndVisible = false
            return
        }
        e.presentation.isEnabledAndVisible = true
        e.presentation.text = if (target.isDirectory) {
            NodeJsBundle.message(directoryTextKey, target.name)
        } else {
            NodeJsBundle.message(fileTextKey, target.name)
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val target = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
        // Repeats the update check, so a target that fails it never launches.
        if (!JestTestContextSupport.isJestTestTarget(target)) return

        // Uses the first factory of the Jest configuration type; this throws if the type has none.
        val factory = JestTestRunConfigurationType.getInstance().configurationFactories[0]
        val config = JestTestContextSupport.createBaseConfiguration(project, factory, target)
        customizeConfiguration(config, project, target)
        val runManager = RunManager.getInstance(project)
        val settings = runManager.createConfiguration(config, factory)
        // The run starts without opening the settings dialog, and the configuration is registered
        // as temporary rather than permanent.
        settings.isEditBeforeRun = false
        runManager.setTemporaryConfiguration(settings)
        ProgramRunnerUtil.executeConfiguration(settings, getExecutor())
    }

    /** Extra per-action configuration tweaks. Default: none. */
    protected open fun customizeConfiguration(
        config: JestTestRunConfiguration,
        project: Project,
        target: VirtualFile
    ) {
    }
}
