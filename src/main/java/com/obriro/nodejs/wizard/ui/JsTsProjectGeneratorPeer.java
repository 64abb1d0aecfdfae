/*
 * Gives the project wizard a control for choosing between the JavaScript and TypeScript language
 * instances and returns that choice as JsTsGeneratorSettings. A property graph holds the selected
 * language, and a segmented button is bound to that property, so clicking a segment updates what
 * getSettings later reads. The button sits in its own DialogPanel. getComponent returns that panel
 * wrapped in an outer panel, and buildUI adds it as a labelled settings field.
 */
package com.obriro.nodejs.wizard.ui;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.lang.JsLangBase;
import com.obriro.nodejs.lang.JsLanguage;
import com.obriro.nodejs.lang.TsLanguage;
import com.obriro.nodejs.settings.JsTsGeneratorSettings;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.observable.properties.GraphProperty;
import com.intellij.openapi.observable.properties.PropertyGraph;
import com.intellij.openapi.ui.DialogPanel;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.ui.dsl.builder.BuilderKt;
import com.intellij.ui.dsl.builder.Panel;
import com.intellij.ui.dsl.builder.RightGap;
import com.intellij.ui.dsl.builder.Row;
import com.intellij.ui.dsl.builder.TopGap;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsTsProjectGeneratorPeer implements ProjectGeneratorPeer<JsTsGeneratorSettings> {
  private final @NotNull PropertyGraph propertyGraph = new PropertyGraph(null, false);
  /**
   * Starts at the JavaScript instance, so the settings report JavaScript unless the user picks
   * TypeScript.
   */
  private final @NotNull GraphProperty<JsLangBase> language = propertyGraph.property(JsLanguage.INSTANCE);
  /**
   * Must be declared after language because its initializer reads that field. The builder lambdas
   * here and below return null where Kotlin expects Unit.
   */
  private final @NotNull DialogPanel languageButton = BuilderKt.panel(panel -> {
    panel.row((JLabel) null, row -> languageButton(language, row))
      .topGap(TopGap.NONE);
    return null;
  });
  /**
   * The outer panel nests a sub-panel whose single unlabelled row holds the language button panel.
   */
  private final @NotNull DialogPanel panel = BuilderKt.panel(panel -> {
    panel.panel(inPanel -> innerPanel(inPanel, languageButton));
    return null;
  });

  @Override
  public @NotNull
  JComponent getComponent(@NotNull TextFieldWithBrowseButton browseButton, @NotNull Runnable runnable) {
    return panel;
  }

  @Override
  public void buildUI(@NotNull SettingsStep settingsStep) {
    String languageFieldLabel = NodeJsBundle.message("language.server.mappings.language.column");
    settingsStep.addSettingsField(languageFieldLabel + ":", languageButton);
  }

  @Override
  public @NotNull
  JsTsGeneratorSettings getSettings() {
    // Reads the bound property at call time, so the result matches the segment clicked most
    // recently.
    return new JsTsGeneratorSettings(language.get());
  }

  @Nullable
  @Override
  public ValidationInfo validate() {
    // Both offered languages are acceptable, so there is nothing to reject.
    return null;
  }

  @Override
  public boolean isBackgroundJobRunning() {
    return false;
  }

  private static Unit innerPanel(Panel panel, DialogPanel languageButton) {
    panel.row((JLabel) null, row -> addCell(languageButton, row));
    return null;
  }

  private static Unit addCell(DialogPanel languageButton, Row row) {
    row.cell(languageButton);
    return null;
  }

  private static Unit languageButton(GraphProperty<JsLangBase> languageProp, Row row) {
    row.segmentedButton(
      List.<JsLangBase>of(JsLanguage.INSTANCE, TsLanguage.INSTANCE), (itemPresentation, language) -> {
        itemPresentation.setText(language.getId());
        return null;
      }
    ).bind(languageProp).gap(RightGap.SMALL);
    return null;
  }
}
