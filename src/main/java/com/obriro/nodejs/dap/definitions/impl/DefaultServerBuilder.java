/*
 * The server builder used when no serverBuilder extension is registered: it makes
 * DefaultServerDefinition instances.
 */
package com.obriro.nodejs.dap.definitions.impl;

import com.obriro.nodejs.dap.configurations.options.ServerDefinitionBuilder;
import com.obriro.nodejs.dap.definitions.DAPServerDefinition;
import com.obriro.nodejs.settings.ServerMappingSettings;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the one decision the base class leaves open: which definition class to make.
 */
public class DefaultServerBuilder extends ServerDefinitionBuilder {
    @Override
    public DAPServerDefinition<?> createServer(@NotNull String id,
                                               @NotNull String name,
                                               @NotNull String commandLine,
                                               @NotNull List<ServerMappingSettings> serverMappingSettings) {
        // The four values are passed unchanged; environment, timeouts, launch configurations and
        // the other settings are set afterwards by the base class's createFromSettings.
        return new DefaultServerDefinition(id, name, commandLine, serverMappingSettings);
    }
}
