/*
 * Renders a NodeJsInterpreterRef list cell as one reusable panel. The panel holds a name component
 * that stretches horizontally, followed by a version component in a smaller font. The constructor
 * builds this layout once. Each render call clears both components, copies the font, enabled state
 * and selection colours from the list, then hands the text formatting to
 * UiUtils.formatNodeInterpreterComponents. A null value returns the cleared panel without touching
 * its colours.
 */
package com.obriro.nodejs.settings.ui;

import com.obriro.nodejs.interpreter.NodeJsInterpreterRef;
import com.obriro.nodejs.utils.UiUtils;
import com.intellij.openapi.project.Project;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JList;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class NodeJsInterpreterRenderer extends DelegatingListCellRenderer<NodeJsInterpreterRef> {

    private final SimpleColoredComponent nameComp;
    private final SimpleColoredComponent versionComp;

    /**
     * The same panel instance is returned for every cell, so any per-cell state has to be reset
     * inside getListCellRendererComponent.
     */
    private final JPanel panel = new JPanel(new GridBagLayout());
    private final Project project;

    public NodeJsInterpreterRenderer(@NotNull final Project project, boolean withBoxBorder) {
        this.project = project;

        panel.setBorder(border(withBoxBorder));

        nameComp = new SimpleColoredComponent();
        nameComp.setOpaque(false);
        nameComp.setIpad(UiUtils.emptyInsets());

        versionComp = new SimpleColoredComponent();
        versionComp.setIpad(JBUI.insetsLeft(10));
        versionComp.setOpaque(false);
        // In box-border mode the name component's border height is adjusted and the version
        // component's border is removed.
        if (withBoxBorder) {
            adjustBorderHeight(nameComp);
            versionComp.setMyBorder(null);
        }

        // Column 0 has weight 1 and fills horizontally, so the name takes all spare width. Column
        // 1 has weight 0 and no fill, so the version keeps its preferred size at the right edge.
        panel.add(wrapInLeftRightJustifyingContainer(nameComp), UiUtils.constraints(0, 1d, GridBagConstraints.HORIZONTAL));
        panel.add(versionComp, UiUtils.constraints(1, 0, GridBagConstraints.NONE));
    }

    @Override
    public Component getListCellRendererComponent(final JList<? extends NodeJsInterpreterRef> list, final NodeJsInterpreterRef value, final int index, final boolean isSelected, final boolean cellHasFocus) {
        // Both components are reused across cells, so they are cleared first; otherwise fragments
        // from the previous cell would build up.
        nameComp.clear();
        versionComp.clear();
        final Font font = list.getFont();
        nameComp.setFont(font);
        versionComp.setFont(UIUtil.getFont(UIUtil.FontSize.SMALL, font));

        // The panel tree is only toggled when its state differs from the list's, which avoids
        // re-enabling every child on each render.
        if (panel.isEnabled() != list.isEnabled()) {
            UIUtil.setEnabled(panel, list.isEnabled(), true);
        }

        // For a null value the text is cleared but the background and foreground stay as the
        // previous render left them.
        if (value == null) {
            return panel;
        }

        panel.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        final Color foreground = isSelected ? list.getSelectionForeground() : list.getForeground();
        nameComp.setForeground(foreground);
        versionComp.setForeground(foreground);

        UiUtils.formatNodeInterpreterComponents(
                project,
                nameComp,
                versionComp,
                panel,
                value,
                list,
                isSelected,
                index
        );

        return panel;
    }
}
