/*
 * Lays out the Node interpreter field and the package field, both inherited from
 * WebPackageGeneratorPeer, in a vertical panel and turns their current selections into
 * NpmGeneratorSettings. The constructor asks the base class for fields seeded with npm and the
 * generator's npx commands, then wraps each field with its label.
 */
package com.obriro.nodejs.wizard.ui;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef;
import com.obriro.nodejs.settings.NpmGeneratorSettings;
import com.obriro.nodejs.settings.ui.NodeJsInterpreterField;
import com.obriro.nodejs.settings.ui.NodePackageField;
import com.obriro.nodejs.wizard.generator.NpmPackageProjectGenerator;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.VerticalFlowLayout;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class NpmPackageGeneratorPeer extends WebPackageGeneratorPeer<NpmGeneratorSettings> {

  private final @NotNull JPanel mainPanel;

  public NpmPackageGeneratorPeer(NpmPackageProjectGenerator packageProjectGenerator) {
    // npm is the only package name offered; the npx commands come from the generator passed in.
    super(List.of("npm"), packageProjectGenerator.getNpxCommands());

    mainPanel = new JPanel(new VerticalFlowLayout());

    LabeledComponent<NodeJsInterpreterField> nodeInterpreterLabeled =
      LabeledComponent.create(getNodeJsInterpreterField(), NodeJsInterpreterField.getLabelTextForComponent(), "West");

    LabeledComponent<NodePackageField> nodePackageLabeled =
      LabeledComponent.create(getNodePackageField(), getPresentablePackageName(), "West");

    // Anchoring the package label to the interpreter label lines up the two label columns, so both
    // fields start at the same horizontal position.
    nodePackageLabeled.setAnchor(nodeInterpreterLabeled);

    mainPanel.add(nodeInterpreterLabeled);
    mainPanel.add(nodePackageLabeled);
  }

  @Override
  public @NotNull
  JComponent getComponent(@NotNull TextFieldWithBrowseButton textFieldWithBrowseButton, @NotNull Runnable runnable) {
    // The browse field and runnable are not used; every call returns the same panel built in the
    // constructor.
    return mainPanel;
  }

  @Override
  public @NotNull
  NpmGeneratorSettings getSettings() {
    NodeJsInterpreterRef interpreterRef = getNodeJsInterpreterField().getInterpreterRef();
    NodePackageField packageField = getNodePackageField();
    // The selected reference and the resolved package are read separately from the field and
    // passed together to the settings.
    NodePackageRef selectedRef = packageField.getSelectedRef();
    NodePackage selected = packageField.getSelected();
    return new NpmGeneratorSettings(interpreterRef, selectedRef, selected);
  }
}
