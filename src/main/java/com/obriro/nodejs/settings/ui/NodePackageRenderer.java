/*
 * Renders each package reference in a list as one row: the package's presentable text on the left,
 * a details area in the middle and a version area on the right. The constructor builds one panel
 * and its three text components once. Each call to getListCellRendererComponent then restyles and
 * refills that same panel for the row being painted. The details and version text come from
 * UiUtils.formatNodePackageComponents, which gets the package as resolved against the optional
 * interpreter.
 */
package com.obriro.nodejs.settings.ui;

import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.boilerplate.npm.NodePackageRefResolver;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.utils.UiUtils;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JList;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodePackageRenderer extends DelegatingListCellRenderer<NodePackageRef> {

  private final SimpleColoredComponent nameComp;
  private final SimpleColoredComponent detailsComp;
  private final SimpleColoredComponent versionComp;
  private final JPanel mainPanel;
  private final NodePackageRefResolver packageRefResolver;
  /**
   * May be null; it is passed unchanged both to the resolver and to the formatting helper on every
   * paint.
   */
  @Nullable
  private final NodeJsInterpreter nodeJsInterpreter;

  public NodePackageRenderer(@NotNull NodePackageRefResolver nodePackageRefResolver,
                             @Nullable NodeJsInterpreter nodeJsInterpreter) {
    packageRefResolver = nodePackageRefResolver;
    this.nodeJsInterpreter = nodeJsInterpreter;
    // Each of the three components is made non-opaque so the panel's selection or plain background
    // shows through behind its text.
    nameComp = new SimpleColoredComponent();
    nameComp.setOpaque(false);
    nameComp.setIpad(UiUtils.emptyInsets());
    nameComp.setMyBorder(null);
    detailsComp = new SimpleColoredComponent();
    detailsComp.setOpaque(false);
    detailsComp.setIpad(UiUtils.emptyInsets());
    detailsComp.setMyBorder(null);
    versionComp = new SimpleColoredComponent();
    versionComp.setOpaque(false);
    versionComp.setIpad(UiUtils.emptyInsets());
    versionComp.setMyBorder(null);
    mainPanel = new JPanel(new GridBagLayout());
    mainPanel.setBorder(border(true));
    adjustBorderHeight(nameComp);
    // Only the details cell gets a 1.0 weight and BOTH fill, so under GridBagLayout it is the cell
    // that takes spare width; name and version keep 0.0 weights.
    mainPanel.add(wrapInLeftRightJustifyingContainer(nameComp),
                  UiUtils.constraints(0, 0.0, GridBagConstraints.VERTICAL));
    mainPanel.add(detailsComp, UiUtils.constraints(1, 1.0, GridBagConstraints.BOTH));
    mainPanel.add(versionComp, UiUtils.constraints(2, 0.0, GridBagConstraints.NONE));
  }

  @Override
  public Component getListCellRendererComponent(@NotNull JList<? extends NodePackageRef> packageRefs,
                                                @NotNull NodePackageRef nodePackageRef,
                                                int index,
                                                boolean isSelected,
                                                boolean cellHasFocus) {
    // Enabled state is pushed down recursively only when it differs, so a list that keeps one
    // state does not restyle the panel's children on every row.
    if (mainPanel.isEnabled() != packageRefs.isEnabled()) UIUtil.setEnabled(mainPanel, packageRefs.isEnabled(), true);
    mainPanel.setBackground(isSelected ? packageRefs.getSelectionBackground() : packageRefs.getBackground());
    Color foreground = isSelected ? packageRefs.getSelectionForeground() : packageRefs.getForeground();
    detailsComp.setForeground(foreground);
    versionComp.setForeground(foreground);
    nameComp.setFont(packageRefs.getFont());
    nameComp.setForeground(foreground);
    // The panel is reused for every row, so the previous row's text must be cleared before
    // appending, or names would pile up across rows.
    nameComp.clear();
    nameComp.append(nodePackageRef.getPresentableText(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
    // The package is resolved again on each paint of each row; nothing here caches the result.
    UiUtils.formatNodePackageComponents(detailsComp, versionComp, nodePackageRef,
                                packageRefResolver.resolve(nodePackageRef, nodeJsInterpreter),
                                nodeJsInterpreter, packageRefs, isSelected, index);
    return mainPanel;
  }

}
