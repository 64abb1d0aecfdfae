/*
 * Creates server definitions by delegating to the builder class that a plugin extension names.
 * This lets builders registered through the serverBuilder extension point be used wherever a
 * ServerDefinitionBuilder is expected.
 */
package com.obriro.nodejs.dap.definitions.extension;

import com.obriro.nodejs.dap.configurations.options.ServerDefinitionBuilder;
import com.obriro.nodejs.dap.definitions.DAPServerDefinition;
import com.obriro.nodejs.settings.ServerMappingSettings;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ExtensionServerBuilder extends ServerDefinitionBuilder {

    @NotNull private final ServerBuilderExtensionPointBean extension;

    public ExtensionServerBuilder(@NotNull final ServerBuilderExtensionPointBean extension) {
        this.extension = extension;
    }

    @Override
    public DAPServerDefinition<?> createServer(@NotNull String id,
                                               @NotNull String name,
                                               @NotNull String commandLine,
                                               @NotNull List<ServerMappingSettings> serverMappingSettings) {
        // The class name comes from the extension's factoryClass attribute. A missing or empty
        // name cannot be instantiated, so creation fails with a RuntimeException instead.
        String implementationClassName = extension.getImplementationClassName();
        if (implementationClassName != null && !implementationClassName.isEmpty()) {
            // getInstance loads and instantiates the named class through the platform's lazy keyed
            // instance. All four arguments are passed through unchanged.
            ServerDefinitionBuilder impl = extension.getInstance();
            return impl.createServer(id, name, commandLine, serverMappingSettings);
        } else {
            throw new RuntimeException("Exception occurred while creating an instance of server builder factory");
        }
    }
}
