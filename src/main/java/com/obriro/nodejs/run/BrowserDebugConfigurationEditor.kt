/*
 * Edits a browser debug run configuration through a URL field and a browser chooser that offers
 * only Chrome-family browsers. resetEditorFrom looks up the DAP server by the configuration's
 * serverId, falling back to addDAPServer, and then fills both fields. applyEditorTo writes the
 * server id, URL and selected browser id back, then rebuilds the DAP parameters from that URL and
 * browser. applyEditorTo reads the server that resetEditorFrom stored, so reset must run first.
 */
package com.obriro.nodejs.run

import com.obriro.nodejs.NodeJsBundle
import com.obriro.nodejs.dap.DAPAdapterManager
import com.obriro.nodejs.dap.DAPUtils
import com.obriro.nodejs.dap.definitions.DAPServerDefinition
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.BrowserSelector
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.openapi.options.SettingsEditor
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

class BrowserDebugConfigurationEditorKt : SettingsEditor<BrowserDebugRunConfiguration>() {
    private var uriTextField = JBTextField()
    private var browserSelectorField = BrowserSelector()

    private var currentServer: DAPServerDefinition<*>? = null

    override fun createEditor(): JComponent = panel {
        row(NodeJsBundle.message("browser.debug.run.config.url")) {
            cell(uriTextField).align(AlignX.FILL)
        }.bottomGap(BottomGap.SMALL)

        row(NodeJsBundle.message("browser.debug.run.config.browser")) {
            // Replaces the selector created at field initialisation with one whose filter accepts
            // only non-null Chrome-family browsers; reset and apply use this instance once the
            // panel is built.
            browserSelectorField = BrowserSelector {
                it != null && it.family == BrowserFamily.CHROME
            }
            val mainComponent = browserSelectorField.mainComponent
            cell(mainComponent)
                .resizableColumn()
                .align(AlignX.FILL)
        }
    }

    override fun resetEditorFrom(runConfiguration: BrowserDebugRunConfiguration) {
        val serverId = runConfiguration.serverId
        val dapServerManager = DAPAdapterManager.getInstance()
        // The server is kept in currentServer so that applyEditorTo can write its id back later.
        currentServer = dapServerManager.getDAPServerById(serverId) ?: dapServerManager.addDAPServer(runConfiguration)

        uriTextField.text = runConfiguration.uri
        browserSelectorField.setSelected(WebBrowserManager.getInstance().findBrowserById(runConfiguration.engineId))
    }

    override fun applyEditorTo(runConfiguration: BrowserDebugRunConfiguration) {
        // Throws if resetEditorFrom has not set currentServer.
        val server = currentServer!!
        runConfiguration.serverId = server.id

        val url = this.uriTextField.text
        runConfiguration.uri = url

        val browserEngineId = browserSelectorField.selectedBrowserId
        runConfiguration.engineId = browserEngineId

        // The parameters come from the same URL and browser id that were just stored, so they
        // always match those fields.
        runConfiguration.dapParameters = DAPUtils.generateDapParameters(url, browserEngineId)
    }
}
