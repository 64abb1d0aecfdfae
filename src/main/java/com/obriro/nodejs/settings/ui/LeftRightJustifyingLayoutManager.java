/*
 * Lays out only a container's first child, at the child's preferred size and pinned to the top
 * inset. The child sits against the left inset when it fits. When it is too wide, its right edge
 * is aligned and the left part is clipped. Reported sizes are the insets plus the child's size, or
 * just the insets when there is no child. addLayoutComponent and removeLayoutComponent do nothing
 * because the child is read from the container on every call.
 */
package com.obriro.nodejs.settings.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LeftRightJustifyingLayoutManager implements LayoutManager {
    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        Component childComponent = getChildComponent(parent);
        return calcLayoutSize(parent, childComponent != null ? childComponent.getPreferredSize() : null);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        Component childComponent = getChildComponent(parent);
        // The minimum size is built from the child's minimum size and passed in the parameter
        // named childPreferredSize.
        return calcLayoutSize(parent, childComponent != null ? childComponent.getMinimumSize() : null);
    }

    @Override
    public void layoutContainer(Container parent) {
        Component childComponent = getChildComponent(parent);
        if (childComponent != null) {
            Dimension preferredSize = childComponent.getPreferredSize();
            Insets insets = parent.getInsets();
            int availableWidth = parent.getWidth() - insets.left - insets.right;
            // Example: with a parent width of 100 and insets of 2 on the left and right, 96 is
            // available. A child 120 wide gets startX = 2 + 96 - 120 = -22, so its right edge
            // lands at 98, which is the inner right edge.
            if (preferredSize.width <= availableWidth) {
                //place at left side
                childComponent.setBounds(insets.left, insets.top, preferredSize.width, preferredSize.height);
            } else {
                // not enough space, align the right edge and let the left part be cut off
                int startX = insets.left + availableWidth - preferredSize.width;
                // Height is never stretched or clipped to the parent. The child always keeps its
                // preferred height.
                childComponent.setBounds(startX, insets.top, preferredSize.width, preferredSize.height);
            }
        }
    }

    @Nullable
    private static  Component getChildComponent(Container parent) {
        // Any components after index 0 are never positioned or measured.
        return parent.getComponentCount() > 0 ? parent.getComponent(0) : null;
    }

    @NotNull
    private static Dimension calcLayoutSize(@NotNull Container parent, @Nullable Dimension childPreferredSize) {
        Insets insets = parent.getInsets();
        // Example: insets of top 2, left 4, bottom 2 and right 4 with a 50x16 child give a size of
        // 58x20.
        Dimension result = new Dimension(insets.left + insets.right, insets.top + insets.bottom);
        if (childPreferredSize != null) {
            result.width += childPreferredSize.width;
            result.height += childPreferredSize.height;
        }
        return result;
    }
}
