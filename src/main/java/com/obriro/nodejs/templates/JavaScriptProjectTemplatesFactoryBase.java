/*
 * Base for template factories that put all their templates in one "JavaScript" group with the web
 * module icon. The group-aware createTemplates is final and hands off to the abstract one-argument
 * version that subclasses implement.
 */
package com.obriro.nodejs.templates;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.module.WebModuleBuilder;
import com.intellij.platform.ProjectTemplate;
import com.intellij.platform.ProjectTemplatesFactory;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JavaScriptProjectTemplatesFactoryBase extends ProjectTemplatesFactory {
  @Override
  public String @NotNull [] getGroups() {
    return new String[]{"JavaScript"};
  }

  @Override
  public Icon getGroupIcon(String group) {
    return WebModuleBuilder.ICON;
  }

  @Override
  public final ProjectTemplate @NotNull [] createTemplates(@Nullable String group, @NotNull WizardContext wizardContext) {
    // The group argument is ignored, so a null or unknown group still yields the full template
    // list.
    return createTemplates(wizardContext);
  }

  public abstract ProjectTemplate[] createTemplates(WizardContext wizardContext);
}
