/*
 * The bundled debug adapter template, read by DAPTemplateManager from the class path: how to start
 * the adapter and know it is ready, where to attach, which files it serves, and the launch and
 * attach configurations it offers.
 */
package com.obriro.nodejs.dap.descriptors.templates;

import com.obriro.nodejs.dap.LaunchConfiguration;
import com.obriro.nodejs.settings.ServerMappingSettings;
import com.obriro.nodejs.templates.ServerTemplate;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class DAPTemplate extends ServerTemplate {
    private final String id;
    private final String name;
    private final String url;
    /**
     * The adapter command: "node" stands for the chosen interpreter, ">>" for the plug-in
     * directory and "${port}" for the port the adapter is to listen on.
     */
    private final String programArgs;
    private final int connectTimeout;
    private final String serverReadyPattern;
    private final String attachAddress;
    private final String attachPort;
    private final List<LaunchConfiguration> launchConfigurations;
    private final List<ServerMappingSettings> languageMappings;
    private final List<ServerMappingSettings> fileTypeMappings;
    private final String installerConfiguration;
    private final boolean dev;
}
