/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.ui.layout.ComponentPredicate
import java.awt.Component
import java.awt.FlowLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.Box
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JToggleButton

private fun constraints(x: Int, y: Int, width: Int, weightx: Double, fill: Int) =
    GridBagConstraints(x, y, width, 1, weightx, 0.0, GridBagConstraints.WEST, fill, Insets(0, 0, 0, 0), 0, 0)

private fun JPanel.update(component: Component, change: (GridBagConstraints) -> Unit) {
    val layout = layout as GridBagLayout
    val c = layout.getConstraints(component)
    change(c)
    layout.setConstraints(component, c)
    revalidate()
}

/** A form: each row is a label (column 0) and the row's cells (column 1). */
class Panel internal constructor(private val container: JPanel) {
    private var rows = 0

    fun row(label: String = "", init: Row.() -> Unit): Row = row(if (label.isEmpty()) null else JLabel(label), init)

    fun row(label: JLabel?, init: Row.() -> Unit): Row = Row(container, label, rows++).apply(init)

    fun panel(init: Panel.() -> Unit): Panel {
        val nested = Panel(JPanel(GridBagLayout()).apply { isOpaque = false })
        nested.init()
        row(null as JLabel?) { cell(nested.container).align(AlignX.FILL) }
        return nested
    }

    /** Keeps the rows at the top: an empty last row takes the spare height. */
    internal fun fillRest() {
        container.add(Box.createVerticalGlue(),
            constraints(0, rows, 2, 1.0, GridBagConstraints.BOTH).apply { weighty = 1.0 })
    }
}

class Row internal constructor(private val container: JPanel, private val label: JLabel?, y: Int) {
    /**
     * Each row lays its cells out in its own panel, so cells of different rows do not line up in
     * shared columns, unlike the platform's UI DSL, where the rows of a panel share one grid.
     */
    private val content = JPanel(GridBagLayout()).apply { isOpaque = false }
    private var cells = 0

    init {
        if (label != null) container.add(label, constraints(0, y, 1, 0.0, GridBagConstraints.NONE).apply { insets.right = 8 })
        container.add(content, constraints(if (label != null) 1 else 0, y, if (label != null) 1 else 2, 1.0, GridBagConstraints.HORIZONTAL))
        // a near-weightless filler keeps unstretched cells at the left
        content.add(Box.createHorizontalGlue(), constraints(1000, 0, 1, 1e-6, GridBagConstraints.HORIZONTAL))
    }

    fun <T : JComponent> cell(component: T): Cell<T> = Cell(component, content, cells++)

    fun <T> segmentedButton(items: Collection<T>, renderer: SegmentedButton.ItemPresentation.(T) -> Unit): SegmentedButton<T> =
        SegmentedButton(cell(JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply { isOpaque = false }), items, renderer)

    fun topGap(gap: TopGap): Row = insets { it.top = gap.size }

    fun bottomGap(gap: BottomGap): Row = insets { it.bottom = gap.size }

    fun visibleIf(predicate: ComponentPredicate): Row {
        setVisible(predicate())
        predicate.addListener { setVisible(it) }
        return this
    }

    private fun setVisible(visible: Boolean) {
        label?.isVisible = visible
        content.isVisible = visible
    }

    private fun insets(change: (Insets) -> Unit): Row {
        label?.let { container.update(it) { c -> change(c.insets) } }
        container.update(content) { c -> change(c.insets) }
        return this
    }
}

class Cell<T : JComponent> internal constructor(val component: T, private val container: JPanel, x: Int) {
    init {
        container.add(component, constraints(x, 0, 1, 0.0, GridBagConstraints.NONE))
    }

    fun align(align: AlignX): Cell<T> {
        container.update(component) { it.fill = GridBagConstraints.HORIZONTAL; it.weightx = 1.0 } // FILL is the only one
        return this
    }

    fun gap(gap: RightGap): Cell<T> {
        container.update(component) { it.insets.right = gap.size }
        return this
    }

    fun resizableColumn(): Cell<T> {
        container.update(component) { it.weightx = 1.0 }
        return this
    }
}

/** A row of toggle buttons, one per item; exactly one is selected. */
class SegmentedButton<T> internal constructor(private val cell: Cell<JPanel>, items: Collection<T>, renderer: ItemPresentation.(T) -> Unit) {
    class ItemPresentation {
        var text: String? = null
    }

    private val buttons = LinkedHashMap<T, JToggleButton>()

    init {
        val group = ButtonGroup()
        for (item in items) {
            val button = JToggleButton(ItemPresentation().apply { renderer(item) }.text ?: item.toString())
            group.add(button)
            cell.component.add(button)
            buttons[item] = button
        }
    }

    fun bind(property: GraphProperty<T>): SegmentedButton<T> {
        buttons[property.get()]?.isSelected = true
        buttons.forEach { (item, button) -> button.addActionListener { property.set(item) } }
        property.afterChange { buttons[it]?.isSelected = true }
        return this
    }

    fun gap(gap: RightGap): SegmentedButton<T> {
        cell.gap(gap)
        return this
    }
}
