/*
 * Offers a DAP run configuration for a JavaScript or TypeScript file from its context (editor,
 * project view). The checks live in DAPAbstractConfigurationProvider; DAPAdapterManager only
 * prepares a configuration while the licence check has passed.
 */
package com.obriro.nodejs.dap.configurations;

import com.intellij.execution.configurations.ConfigurationFactory;

import org.jetbrains.annotations.NotNull;

public class DAPRunConfigurationProducer extends DAPAbstractConfigurationProvider<DAPRunConfiguration> {
    @NotNull
    @Override
    public ConfigurationFactory getConfigurationFactory() {
        return DAPRunConfigurationType.getInstance().getConfigurationFactories()[0];
    }
}
