/*
 * Base for wizard peers that need a Node interpreter and a package-manager package: it creates
 * both fields, adds them to the settings step and validates them. buildUI has to run before
 * validate can check the project path, because buildUI captures the supplier of the module content
 * root. Without it, both path-based checks are skipped. validate stops at the first error, in this
 * order: interpreter missing, interpreter unsuitable for the path, the interpreter's own check,
 * the package check, then the validateProjectPath hook. Listeners rerun validate whenever either
 * field changes.
 */
package com.obriro.nodejs.wizard.ui;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.npx.NpxCommand;
import com.obriro.nodejs.settings.ui.NodeJsInterpreterField;
import com.obriro.nodejs.settings.ui.NodePackageField;
import com.obriro.nodejs.utils.NodePlatformUtils;
import com.obriro.nodejs.utils.NpmUtil;
import com.obriro.nodejs.utils.UiUtils;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.util.ui.UIUtil;

import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class WebPackageGeneratorPeer<T> implements ProjectGeneratorPeer<T> {

  private final @NotNull String presentablePackageName;

  private final @NotNull NodeJsInterpreterField nodeJsInterpreterField;
  private final @NotNull NodePackageField nodePackageField;
  /**
   * Stays null until buildUI finds module name and location settings; while it is null, validate
   * skips both checks that need the project path.
   */
  private Supplier<String> projectRootPathSupplier = null;

  protected WebPackageGeneratorPeer(
    List<String> packageNames,
    List<NpxCommand> npxCommands
  ) {
    var project = ProjectManager.getInstance().getDefaultProject();
    this.nodeJsInterpreterField = UiUtils.createAndInitInterpreterField(project);
    // The package field is built from the interpreter field, so the interpreter field has to be
    // created first.
    this.nodePackageField = UiUtils.createAndInitPackageField(nodeJsInterpreterField, packageNames, npxCommands);

    // Calls the overridable presentablePackageName from the constructor, so an override runs
    // before the subclass's own fields are initialized and must not rely on them.
    this.presentablePackageName = presentablePackageName();
  }

  @Nullable
  protected String validateProjectPath(@NotNull String projectRootPath) {
    return null;
  }

  protected String presentablePackageName() {
    return NpmUtil.getPackageManagerPackageFieldLabelText();
  }

  @Override
  public void buildUI(@NotNull SettingsStep settingsStep) {
    var moduleNameLocation = settingsStep.getModuleNameLocationSettings();
    if (moduleNameLocation != null) {
      projectRootPathSupplier = moduleNameLocation::getModuleContentRoot;
    }
    settingsStep.addSettingsField(NodeJsInterpreterField.getLabelTextForComponent(), nodeJsInterpreterField);
    settingsStep.addSettingsField(UIUtil.replaceMnemonicAmpersand(presentablePackageName), nodePackageField);
  }

  @Nullable
  @Override
  public ValidationInfo validate() {
    var interpreter = nodeJsInterpreterField.getInterpreter();
    // A missing interpreter is reported first and marks the interpreter field, so none of the
    // later checks run.
    if (interpreter == null) {
      var errMessage = NodeJsBundle.message("dialog.message.node.interpreter.unspecified.error.text");
      return new ValidationInfo(errMessage, nodeJsInterpreterField);
    }

    String projectHomePath = null;
    if (projectRootPathSupplier != null) {
      projectHomePath = projectRootPathSupplier.get();
    }

    if (projectHomePath != null) {
      String projectPathError =
        NodePlatformUtils.validateInterpreterIsSuitableForProjectPath(interpreter, projectHomePath);
      if (projectPathError != null) {
        return new ValidationInfo(projectPathError, nodeJsInterpreterField);
      }
    }

    var interpreterErr = interpreter.validate();
    if (interpreterErr != null) {
      return new ValidationInfo(interpreterErr, nodeJsInterpreterField);
    }
    var selected = nodePackageField.getSelected();

    var errorMessage =
      selected.validateAndGetErrorMessage(UIUtil.replaceMnemonicAmpersand(presentablePackageName));
    // The project path hook is consulted only when the package is valid and a project root path is
    // known.
    if (errorMessage == null) {
      String projectInitMessage = null;
      if (projectHomePath != null) {
        projectInitMessage = validateProjectPath(projectHomePath);
      }
      if (projectInitMessage != null) {
        return new ValidationInfo(projectInitMessage);
      }
    }
    else return new ValidationInfo(errorMessage, nodePackageField);

    return null;
  }

  @Override
  public boolean isBackgroundJobRunning() {
    return false;
  }

  @Override
  public void addSettingsListener(@NotNull SettingsListener settingsListener) {
    // Every change reports validity as a boolean: stateChanged gets true only when validate
    // returns null.
    nodeJsInterpreterField.addChangeListener(interpreter -> settingsListener.stateChanged(validate() == null));
    nodePackageField.addSelectionListener(nodePackage -> settingsListener.stateChanged(validate() == null));
  }

  public @NotNull String getPresentablePackageName() {
    return presentablePackageName;
  }

  public @NotNull NodeJsInterpreterField getNodeJsInterpreterField() {
    return nodeJsInterpreterField;
  }

  public @NotNull NodePackageField getNodePackageField() {
    return nodePackageField;
  }

  public Supplier<String> getProjectRootPathSupplier() {
    return projectRootPathSupplier;
  }
}
