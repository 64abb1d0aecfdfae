/*
 * Holds the settings of an npm run configuration and decides how it runs. Each property reads and
 * writes NpmRunConfigurationOptions, and most getters turn stored nulls into empty strings or into
 * a default npm command. checkConfiguration rejects a blank working directory or a blank command.
 * getState returns NpmRunProfileState for the plain Run executor, and a DAP command-line state for
 * any other executor, using the DAP server found by serverId when there is one.
 */
package com.obriro.nodejs.npm.configuration

import com.obriro.nodejs.boilerplate.npm.NpmCommand
import com.obriro.nodejs.dap.DAPAdapterManager
import com.obriro.nodejs.dap.configurations.DAPCommandLineState
import com.obriro.nodejs.dap.configurations.DAPDebugExecutor
import com.obriro.nodejs.dap.definitions.DAPServerDefinition
import com.obriro.nodejs.dap.descriptors.DAPDescriptor
import com.obriro.nodejs.dap.descriptors.DefaultDAPDescriptor
import com.obriro.nodejs.npm.NpmRunProfileState
import com.intellij.execution.Executor
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class NpmRunConfiguration(project: Project, factory: NpmRunConfigurationFactory, name: String) :
        RunConfigurationBase<NpmRunConfigurationOptions>(project, factory, name) {

    var workingDirectory
        get() = options.workingDirectory.orEmpty()
        set(workingDirectory) {
            options.workingDirectory = workingDirectory
        }

    var command
        get() = options.command ?: NpmCommand.RUN_SCRIPT.getCliOption(false)
        set(command) {
            options.command = command
        }

    var selectedScriptName
        get() = options.selectedScriptName.orEmpty()
        set(selectedScriptName) {
            options.selectedScriptName = selectedScriptName
        }

    var arguments
        get() = options.arguments.orEmpty()
        set(arguments) {
            options.arguments = arguments
        }

    var interpreterOptions
        get() = options.interpreterOptions.orEmpty()
        set(interpreterOptions) {
            options.interpreterOptions = interpreterOptions
        }

    /**
     * Left nullable, unlike the other strings; NpmRunProfileState passes it straight to
     * NodeJsInterpreterRef.create.
     */
    var referenceName: String?
        get() = options.referenceName
        set(referenceName) {
            options.referenceName = referenceName
        }


    var passParentEnv: Boolean
        get() = options.isPassParentEnv
        set(passParentEnv) {
            options.isPassParentEnv = passParentEnv
        }

    /**
     * DAP
     */

    var serverId: String
        get() = options.serverId.orEmpty()
        set(dapServerId) {
            options.serverId = dapServerId
        }

    var dapParameters: String
        get() = options.dapParameters.orEmpty()
        set(dapParameters) {
            options.dapParameters = dapParameters
        }



    var envVariables: EnvironmentVariablesData
        get() = EnvironmentVariablesData.create(options.envs, passParentEnv)
        set(envVariables) {
            options.envs = envVariables.envs
        }


    override fun getOptions(): NpmRunConfigurationOptions {
        // The cast holds only when the base class holds an NpmRunConfigurationOptions; any other
        // type throws ClassCastException.
        return super.getOptions() as NpmRunConfigurationOptions
    }

    override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> {
        return NpmRunConfigurationEditor(project)
    }

    @Throws(RuntimeConfigurationException::class)
    override fun checkConfiguration() {
        // Goes through the getter, so a null stored directory counts as blank, and so does a
        // whitespace-only one.
        if (workingDirectory.isBlank()) {
            throw RuntimeConfigurationError("Working directory must be specified")
        }
        // Because the getter supplies a default, this fails only when a blank command was stored
        // explicitly.
        if (command.isBlank()) {
            throw RuntimeConfigurationError("Npm command must be specified")
        }
    }

    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState? {
        // Only the default Run executor starts npm directly; Debug and every other executor take
        // the DAP path below.
        if (DefaultRunExecutor.EXECUTOR_ID == executor.id) {
            return NpmRunProfileState(environment, this)
        }
        val serverDefinition = dapServer
        // serverDefinition is null when no server is registered under serverId.
        val descriptor = initDescriptor(environment, serverDefinition)
        return DAPCommandLineState(descriptor, options, environment)
    }

    private fun initDescriptor(environment: ExecutionEnvironment, serverDefinition: DAPServerDefinition<*>?): DAPDescriptor {
        // Without a server definition, the descriptor is built from the configuration name
        // instead.
        return if (serverDefinition == null) {
            DefaultDAPDescriptor(options, environment, name)
        } else DefaultDAPDescriptor(
                options, environment, serverDefinition
        )
    }

    private val dapServer: DAPServerDefinition<*>?
        get() = DAPAdapterManager.getInstance().getDAPServerById(this.serverId)

    fun getDebugExecutor(file: VirtualFile?, project: Project): DAPDebugExecutor? {
        // Unlike dapServer, this lookup also receives the file and project; it returns null when
        // no server definition is found.
        val server = DAPAdapterManager.getInstance().getServerDefinition(serverId, file, project)
        return server?.debugExecutor
    }


    fun canRun(executorId: String): Boolean {
        // True only for the default Debug executor ID; the Run executor and all others return
        // false.
        return DefaultDebugExecutor.EXECUTOR_ID == executorId
    }
}
