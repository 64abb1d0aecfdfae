/*
 * Registers the npm run configuration type with a localized name, a description and the npm icon,
 * and gives it a single factory. Callers get the registered instance through getInstance rather
 * than constructing a new one.
 */
package com.obriro.nodejs.npm.configuration;

import com.obriro.nodejs.NodeJSIcons;
import com.obriro.nodejs.NodeJsBundle;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.openapi.util.NotNullLazyValue;

/**
 * Run configuration type for NPM commands.
 */
public class NpmRunConfigurationType extends ConfigurationTypeBase {
  public static final String ID = "com.obriro.nodejs.NpmRunConfiguration";

  public static NpmRunConfigurationType getInstance() {
	  // Returns the instance the platform registered, so factories and settings refer to one
	  // shared type object.
	  return ConfigurationTypeUtil.findConfigurationType(NpmRunConfigurationType.class);
  }

  NpmRunConfigurationType() {
    super(ID,
        NodeJsBundle.message("npm.run.config.name"),
        NodeJsBundle.message("npm.run.config.description"),
        NotNullLazyValue.createValue(() -> NodeJSIcons.Npm));
    // Other code takes factory index 0, so this must stay the first factory added.
    addFactory(new NpmRunConfigurationFactory(this));
  }
}
