/*
 * Describes one serverBuilder extension declared in plugin XML, naming a ServerDefinitionBuilder
 * class that the platform instantiates on demand.
 */
package com.obriro.nodejs.dap.definitions.extension;

import com.obriro.nodejs.dap.configurations.options.ServerDefinitionBuilder;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.RequiredElement;
import com.intellij.serviceContainer.BaseKeyedLazyInstance;
import com.intellij.util.xmlb.annotations.Attribute;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ServerBuilderExtensionPointBean extends BaseKeyedLazyInstance<ServerDefinitionBuilder> {

    public static final ExtensionPointName<ServerBuilderExtensionPointBean> EP_NAME =
            ExtensionPointName.create("com.obriro.nodejs.serverBuilder");

    @Attribute("factoryClass")
    @RequiredElement
    private String factoryClass;

    @Nullable
    @Override
    protected String getImplementationClassName() {
        return factoryClass;
    }

    @NotNull
    public String getId() {
        // The builder class name doubles as the extension's identifier, so two declarations naming
        // the same class share one id.
        return factoryClass;
    }

}
