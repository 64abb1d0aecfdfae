/*
 * The configuration type of DAPRunConfiguration: one JavaScript or TypeScript file run or debugged
 * through the debug adapter. Its single factory is a DAPConfigurationFactory, which fills new
 * configurations from the adapter template.
 */
package com.obriro.nodejs.dap.configurations;

import com.obriro.nodejs.NodeJSIcons;
import com.obriro.nodejs.NodeJsBundle;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.openapi.util.NotNullLazyValue;

import org.jetbrains.annotations.NotNull;

public final class DAPRunConfigurationType extends ConfigurationTypeBase {
    public static final String ID = "com.obriro.nodejs.DAP";

    @NotNull
    public static DAPRunConfigurationType getInstance() {
        return ConfigurationTypeUtil.findConfigurationType(DAPRunConfigurationType.class);
    }

    DAPRunConfigurationType() {
        super(ID,
                NodeJsBundle.message("dap.run.config.name"),
                NodeJsBundle.message("dap.run.config.description"),
                NotNullLazyValue.createValue(() -> NodeJSIcons.NodeJs));
        addFactory(new DAPConfigurationFactory(this));
    }
}
