/*
 * Builds the settings form for an npm run configuration and copies values between the form and the
 * configuration object. The Swing panel is created lazily on the first createEditor call, which
 * assigns every lateinit widget field. resetEditorFrom and applyEditorTo therefore return early
 * until that has happened. resetEditorFrom fills the widgets from the configuration and resolves a
 * debug-adapter server. applyEditorTo writes the widgets back, stores that server's id and
 * regenerates a launch JSON string from the chosen command and script.
 */
package com.obriro.nodejs.npm.configuration

import com.obriro.nodejs.boilerplate.npm.NpmCommand
import com.obriro.nodejs.dap.DAPAdapterManager
import com.obriro.nodejs.dap.definitions.DAPServerDefinition
import com.obriro.nodejs.interpreter.NodeJsInterpreterManager
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef
import com.obriro.nodejs.settings.ui.NodeJsInterpreterField
import com.obriro.nodejs.utils.NpmScriptsUtil
import com.obriro.nodejs.utils.UiUtils
import com.intellij.execution.configuration.EnvironmentVariablesComponent
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.selectedValueMatches
import java.io.File
import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent

class NpmRunConfigurationEditor(private val project: Project) : SettingsEditor<NpmRunConfiguration>() {

    /**
     * Set only in resetEditorFrom; applyEditorTo dereferences it with !!, so a reset must precede
     * any apply.
     */
    private var currentServer: DAPServerDefinition<*>? = null
    private lateinit var workingDirectoryField: TextFieldWithBrowseButton
    private lateinit var commandComboBox: ComboBox<String>
    /**
     * Internal rather than private so code elsewhere in the module can reach the script list.
     */
    internal lateinit var scriptNameCb: ComboBox<String>
    private lateinit var argumentsField: JBTextField
    private lateinit var interpreterOptionsField: JBTextField
    private lateinit var nodeInterpreterField: NodeJsInterpreterField
    private lateinit var envVariablesTable: EnvironmentVariablesComponent
    private lateinit var passParentEnvCheckBox: JBCheckBox

    override fun createEditor(): JComponent = panel

    /**
     * Lazy so the form is built once, on first access through createEditor; until then the
     * lateinit fields below are unassigned.
     */
    private val panel: JComponent by lazy { createPanel() }

    private fun createPanel(): JComponent {
        val p = panel {
            row("Node interpreter:") {
                nodeInterpreterField = UiUtils.createAndInitInterpreterField(project)
                cell(nodeInterpreterField)
                    .align(AlignX.FILL)
                    .gap(RightGap.SMALL)
            }.bottomGap(BottomGap.SMALL)
            row("Working directory:") {
                workingDirectoryField = UiUtils.createAndInitWorkingDirectoryField(project)
                // The listener receives this editor, whose internal updateScriptNames can refill
                // the script list from the new directory.
                workingDirectoryField.addDocumentListener(WorkingDirectoryChangeListener(this@NpmRunConfigurationEditor))
                cell(workingDirectoryField)
                    .align(AlignX.FILL)
                    .gap(RightGap.SMALL)
            }.bottomGap(BottomGap.SMALL)
            row("Command:") {
                // Items are the non-default CLI spellings of every NpmCommand entry, and the same
                // spelling is stored in the configuration and compared against later.
                commandComboBox = ComboBox<String>().apply {
                    NpmCommand.entries.forEach { npmCommand ->
                        addItem(npmCommand.getCliOption(false))
                    }
                    selectedItem = NpmCommand.RUN_SCRIPT.getCliOption(false)
                }
                cell(commandComboBox)
                    .align(AlignX.FILL)
                    .gap(RightGap.SMALL)
            }.bottomGap(BottomGap.SMALL)
            // The visibleIf below shows this row only while the run-script option is selected in
            // the command box.
            row("Scripts:") {
                val model = DefaultComboBoxModel<String>()
                // Reads the working-directory field assigned two rows earlier; a blank value falls
                // back to the guessed project directory, or to an empty path when none is found.
                val dir = workingDirectoryField.text.ifBlank { ProjectUtil.guessProjectDir(project)?.path ?: "" }
                val scriptNames = NpmScriptsUtil.findScriptNames(
                    project, VfsUtil.findFile(File(dir).toPath(), false)
                )
                model.addAll(scriptNames)
                // With no scripts the selection becomes an empty string, so applyEditorTo still
                // reads a String.
                model.selectedItem = scriptNames.firstOrNull() ?: ""
                scriptNameCb = ComboBox(model).columns(25)
                cell(scriptNameCb)
                    .align(AlignX.FILL)
                    .gap(RightGap.SMALL)
            }.visibleIf(
                commandComboBox.selectedValueMatches {NpmCommand.RUN_SCRIPT.getCliOption(false) == it }
            ).bottomGap(BottomGap.SMALL)
            row("Arguments:") {
                argumentsField = JBTextField().apply {
                    emptyText.text = "npm command arguments"
                }
                cell(argumentsField)
                    .align(AlignX.FILL)
                    .gap(RightGap.SMALL)
            }.bottomGap(BottomGap.SMALL)
            row("Node options:") {
                interpreterOptionsField = JBTextField().apply {
                    emptyText.text = "e.g., --max-old-space-size=4096"
                }
                cell(interpreterOptionsField)
                    .align(AlignX.FILL)
                    .gap(RightGap.SMALL)
            }.bottomGap(BottomGap.SMALL)
            row("Environment variables:") {
                envVariablesTable = EnvironmentVariablesComponent().apply {
                    label.text = ""
                }
                cell(envVariablesTable)
                    .align(AlignX.FILL)
                    .gap(RightGap.SMALL)
            }.bottomGap(BottomGap.SMALL)
            row() {
                passParentEnvCheckBox = JBCheckBox("Include parent environment variables", true)
                cell(passParentEnvCheckBox)
                    .align(AlignX.FILL)
                    .gap(RightGap.SMALL)
            }.bottomGap(BottomGap.SMALL)
        }
        // This listener is separate from the row's visibleIf and toggles the combo box component
        // itself on each command change.
        commandComboBox.addActionListener {
            updateScriptNameFieldVisibility()
        }
        return p
    }

    private fun updateScriptNameFieldVisibility() {
        val isRunScript =
            commandComboBox.selectedItem == NpmCommand.RUN_SCRIPT.getCliOption(false)
        // Only the combo box is hidden here, not its row label.
        scriptNameCb.isVisible = isRunScript
        val parent = scriptNameCb.parent
        if (parent != null) {
            parent.revalidate()
        }
        // Revalidate and then repaint, so the layout is recomputed before it is drawn and the
        // hidden box leaves no gap.
        if (parent != null) {
            parent.repaint()
        }
    }

    internal fun updateScriptNames() {
        // Unlike createPanel, there is no project-directory fallback here. A blank or
        // whitespace-only path leaves the previous script model in place.
        val dir = workingDirectoryField.text.trim()
        if (dir.isNotEmpty()) {
            val scriptNames = NpmScriptsUtil.findScriptNames(
                project,
                VfsUtil.findFile(File(dir).toPath(), false)
            )
            val model = DefaultComboBoxModel<String>()
            model.addAll(scriptNames)
            model.selectedItem = scriptNames.firstOrNull() ?: ""
            // The model is replaced rather than cleared, and its first script becomes selected.
            scriptNameCb.model = model
        }
    }

    override fun resetEditorFrom(configuration: NpmRunConfiguration) {
        if (!::workingDirectoryField.isInitialized) return
        val serverId = configuration.serverId
        val dapAdapterManager = DAPAdapterManager.getInstance()
        // An existing server with this id is reused; otherwise one is registered from the
        // configuration itself.
        currentServer = dapAdapterManager.getDAPServerById(serverId)
            ?: dapAdapterManager.addDAPServer(configuration)
        workingDirectoryField.text =
            configuration.workingDirectory.ifBlank { ProjectUtil.guessProjectDir(project)?.path ?: "" }
        commandComboBox.selectedItem = configuration.command
        scriptNameCb.selectedItem = configuration.selectedScriptName
        argumentsField.text = configuration.arguments
        interpreterOptionsField.text = configuration.interpreterOptions
        val interpreterRef =
            configuration.referenceName?.takeIf { it.isNotBlank() }?.let { NodeJsInterpreterRef.create(it) }
                ?: NodeJsInterpreterManager.getInstance(project).initInterpreterRef()
        nodeInterpreterField.interpreterRef = interpreterRef
        envVariablesTable.setEnvData(configuration.envVariables)
        passParentEnvCheckBox.isSelected = configuration.passParentEnv
        // Brings the script box's visibility in line with the command restored above.
        updateScriptNameFieldVisibility()
    }

    override fun applyEditorTo(configuration: NpmRunConfiguration) {
        if (!::workingDirectoryField.isInitialized) return
        // Throws if resetEditorFrom never ran or resolved no server.
        configuration.serverId = currentServer!!.id
        configuration.workingDirectory = workingDirectoryField.text
        configuration.command = commandComboBox.selectedItem as String
        configuration.selectedScriptName = scriptNameCb.selectedItem as String
        configuration.arguments = argumentsField.text
        configuration.interpreterOptions = interpreterOptionsField.text
        configuration.referenceName = nodeInterpreterField.interpreterRef.referenceName
        configuration.envVariables = envVariablesTable.envData
        configuration.passParentEnv = passParentEnvCheckBox.isSelected
        // Computed from the values just stored on the configuration, so the launch parameters
        // always match the saved command and script.
        configuration.dapParameters = createDapParamsJson(configuration.command, configuration.selectedScriptName)
    }

    /**
     * Builds the launch JSON as text. runtimeArgs always holds the command, and adds the script
     * name as a second entry only when the command equals the run-script option. For example, a
     * run-script command with script "build" gives runtimeArgs with those two strings; any other
     * command gives a single entry. The ${'$'} escapes emit a literal dollar sign, so
     * ${workspaceFolder} reaches the JSON unexpanded for the debug adapter to resolve. trimIndent
     * strips the common leading whitespace of the template lines.
     */
    private fun createDapParamsJson(command: String, scriptName: String): String {
        return """
    {
      "name": "Launch via npm",
      "request": "launch",
      "runtimeArgs": [
        "${command}"
        ${
            if (command == NpmCommand.RUN_SCRIPT.getCliOption(false))
                ",\"${scriptName}\""
            else
                ""
        }
      ],
      "cwd": "${'$'}{workspaceFolder}",
      "runtimeExecutable": "npm",
      "type": "pwa-node",
      "resolveSourceMapLocations": [
      "${'$'}{workspaceFolder}/**",
      "!**/node_modules/**"
      ]
    }
    """.trimIndent()
    }
}
