/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import java.awt.Dimension
import java.awt.GridBagLayout
import javax.swing.JComponent

/** Builds a form panel: rows of an optional label and cells, laid out with a GridBagLayout. */
fun panel(init: Panel.() -> Unit): DialogPanel {
    val result = DialogPanel(GridBagLayout())
    Panel(result).apply(init).fillRest()
    return result
}

/** Sets the component's width to about [columns] characters. */
fun <T : JComponent> T.columns(columns: Int): T {
    preferredSize = Dimension(getFontMetrics(font).charWidth('m') * columns, preferredSize.height)
    return this
}
