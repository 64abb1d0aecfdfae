/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ui.layout

import javax.swing.JComboBox

/** A condition on components' state that tells its listeners when it may have changed. */
abstract class ComponentPredicate : () -> Boolean {
    abstract fun addListener(listener: (Boolean) -> Unit)
}

@Suppress("UNCHECKED_CAST")
fun <T> JComboBox<T>.selectedValueMatches(predicate: (T?) -> Boolean): ComponentPredicate = object : ComponentPredicate() {
    override fun invoke(): Boolean = predicate(selectedItem as T?)

    override fun addListener(listener: (Boolean) -> Unit) {
        addActionListener { listener(invoke()) }
    }
}
