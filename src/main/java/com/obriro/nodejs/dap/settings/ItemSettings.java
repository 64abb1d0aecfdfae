/*
 * What is kept of one debug adapter server definition between rebuilds: enough to make the
 * definition again (see ServerDefinitionBuilder.getServerSettings and loadFromSettings).
 */
package com.obriro.nodejs.dap.settings;

import com.obriro.nodejs.dap.LaunchConfiguration;
import com.obriro.nodejs.settings.ServerMappingSettings;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ItemSettings {
    private String serverName;
    private String commandLine;
    private Map<String, String> userEnvironmentVariables;
    private boolean includeSystemEnvironmentVariables;
    private int connectTimeout;
    private String serverReadyPattern;
    private List<ServerMappingSettings> mappings;
    private List<LaunchConfiguration> launchConfigurations;
    private String attachAddress;
    private String attachPort;
    private String url;
    private String installerConfiguration;
}
