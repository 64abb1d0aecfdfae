/*
 * Static helpers for list cell renderers that show a SimpleColoredComponent. One helper gives that
 * component a thin vertical border. Another puts it in a transparent SimpleColoredPanel laid out
 * by LeftRightJustifyingLayoutManager, so long text keeps its right end visible. A third picks the
 * cell border. The panel reports the wrapped component's baseline as its own.
 */
package com.obriro.nodejs.settings.ui;

import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.util.ui.JBInsets;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;

public abstract class DelegatingListCellRenderer<T> implements ListCellRenderer<T> {

    protected static void adjustBorderHeight(@NotNull SimpleColoredComponent simpleColoredComponent) {
        // The border is 1 scaled pixel above and below the text, with nothing added on the left or
        // right.
        simpleColoredComponent.setMyBorder(JBUI.Borders.empty(1, 0));
    }

    @NotNull
    protected static JPanel wrapInLeftRightJustifyingContainer(@NotNull SimpleColoredComponent simpleColoredComponent) {
        // The same component goes to the panel for baseline queries and is then added as its
        // child. The layout manager places only the child at index 0, so it must be added first.
        JPanel wrapper = new SimpleColoredPanel(new LeftRightJustifyingLayoutManager(), simpleColoredComponent);
        wrapper.setBorder(JBUI.Borders.empty());
        // A non-opaque panel paints no background of its own, so the list's cell background shows
        // through.
        wrapper.setOpaque(false);
        wrapper.add(simpleColoredComponent);
        return wrapper;
    }

    protected static Border border(boolean withBoxBorder) {
        // With a box border, the cell gets only 1 pixel on each side. Otherwise it gets 2 pixels
        // above and below and the list's standard horizontal cell padding on the left and right.
        return withBoxBorder ?
                JBUI.Borders.empty(0, 1)
                :
                IdeBorderFactory.createEmptyBorder(new JBInsets(
                        2, UIUtil.getListCellHPadding(),
                        2, UIUtil.getListCellHPadding()
                ));
    }

    public static class SimpleColoredPanel extends JPanel {

        final SimpleColoredComponent simpleColoredComponent;

        SimpleColoredPanel(LayoutManager layout, SimpleColoredComponent simpleColoredComponent) {
            super(layout);
            this.simpleColoredComponent = simpleColoredComponent;
        }

        @Override
        public int getBaseline(int width, int height) {
            // Use the wrapped component's baseline so the panel aligns by its text.
            return simpleColoredComponent.getBaseline(width, height);
        }
    }
}
