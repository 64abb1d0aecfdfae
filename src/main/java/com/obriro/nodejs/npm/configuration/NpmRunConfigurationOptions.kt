/*
 * Stores the saved state of an npm run configuration. Each private field binds a named property of
 * RunConfigurationOptions through provideDelegate. The public accessors read and write through
 * those delegates, with this as the owner. Defaults differ: working directory, script name,
 * arguments and interpreter options start empty; command, referenceName, serverId and
 * dapParameters start null; passParentEnv starts true.
 */
package com.obriro.nodejs.npm.configuration

import com.intellij.execution.configurations.RunConfigurationOptions

class NpmRunConfigurationOptions : RunConfigurationOptions() {
    /**
     * The name given to provideDelegate is the property's name in the stored state, so changing it
     * changes which stored value is read back.
     */
    private val myWorkingDirectory = string("").provideDelegate(this, "workingDirectory")

    /**
     * Null rather than empty, so NpmRunConfiguration can spot an unset command and apply its
     * run-script default.
     */
    private val myCommand = string(null).provideDelegate(this, "command")

    private val mySelectedScriptName = string("").provideDelegate(this, "selectedScriptName")

    private val myArguments = string("").provideDelegate(this, "arguments")

    private val myInterpreterOptions = string("").provideDelegate(this, "interpreterOptions")

    private val myReferenceName = string(null).provideDelegate(this, "referenceName")

    /**
     * Defaults to true, so new configurations pass the parent environment on unless this is
     * switched off.
     */
    private val myPassParentEnv = property(true).provideDelegate(this, "passParentEnv")

    private val myEnvs = map().provideDelegate(this, "envs")

    /**
     * Null until a DAP server is chosen; NpmRunConfiguration reads a null here as an empty string.
     */
    private val myServerId = string(null).provideDelegate(this, "serverId")

    private val myDapParameters = string(null).provideDelegate(this, "dapParameters")

    var workingDirectory: String?
        get() = myWorkingDirectory.getValue(this)
        set(value) {
            myWorkingDirectory.setValue(this, value)
        }

    var command: String?
        get() = myCommand.getValue(this)
        set(value) {
            myCommand.setValue(this, value)
        }

    var selectedScriptName: String?
        get() = mySelectedScriptName.getValue(this)
        set(value) {
            mySelectedScriptName.setValue(this, value)
        }

    var arguments: String?
        get() = myArguments.getValue(this)
        set(value) {
            myArguments.setValue(this, value)
        }

    var interpreterOptions: String?
        get() = myInterpreterOptions.getValue(this)
        set(value) {
            myInterpreterOptions.setValue(this, value)
        }

    var referenceName: String?
        get() = myReferenceName.getValue(this)
        set(value) {
            myReferenceName.setValue(this, value)
        }

    var isPassParentEnv: Boolean
        get() = myPassParentEnv.getValue(this)
        set(value) {
            myPassParentEnv.setValue(this, value)
        }

    var envs: Map<String, String>
        get() = myEnvs.getValue(this)
        set(value) {
            myEnvs.setValue(this, value)
        }

    /**
     * DAP
     */

    var serverId: String?
        get() = myServerId.getValue(this)
        set(value) {
            myServerId.setValue(this, value)
        }

    var dapParameters: String?
        get() = myDapParameters.getValue(this)
        set(value) {
            myDapParameters.setValue(this, value)
        }

}
