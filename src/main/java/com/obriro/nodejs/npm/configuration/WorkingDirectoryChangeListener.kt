/*
 * Refreshes the npm run configuration editor's script list whenever the working directory text
 * changes, once its script combo box exists.
 */
package com.obriro.nodejs.npm.configuration

import com.intellij.ui.DocumentAdapter
import javax.swing.event.DocumentEvent

class WorkingDirectoryChangeListener(private val editor: NpmRunConfigurationEditor): DocumentAdapter() {
    override fun textChanged(event: DocumentEvent) {
        if (editor.scriptNameCb != null) {
            editor.updateScriptNames()
        }
    }
}
