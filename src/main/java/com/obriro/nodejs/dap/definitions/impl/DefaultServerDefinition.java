/*
 * The server definition of the bundled JavaScript debug adapter. prepareConfiguration turns a DAP
 * run configuration into one for the given file: named after it, using this server, and with the
 * template's launch and attach configurations for TypeScript or JavaScript chosen by the file's
 * extension. Settings the configuration already has (from the template or a configuration of the
 * same file) are kept.
 */
package com.obriro.nodejs.dap.definitions.impl;

import com.obriro.nodejs.dap.DAPUtils;
import com.obriro.nodejs.dap.LaunchConfiguration;
import com.obriro.nodejs.dap.ServerMode;
import com.obriro.nodejs.dap.configurations.DAPRunConfiguration;
import com.obriro.nodejs.dap.definitions.DAPServerDefinition;
import com.obriro.nodejs.settings.ServerMappingSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class DefaultServerDefinition extends DAPServerDefinition<DefaultDAPDescriptorFactory> {
    /**
     * Matching is case-sensitive on the extension without its dot: "main.mts" counts as
     * TypeScript, but "Main.TS" falls back to JavaScript.
     */
    private static final Set<String> TYPESCRIPT_EXTENSIONS = Set.of("ts", "mts", "cts", "tsx");

    public DefaultServerDefinition(@NotNull String id,
                                   @NotNull String name,
                                   @NotNull String commandLine,
                                   @NotNull List<ServerMappingSettings> serverMappingSettings) {
        super(id, name, commandLine, serverMappingSettings);
    }

    @NotNull
    @Override
    protected DefaultDAPDescriptorFactory createFactory() {
        // The factory accepts only the Run and Debug executor ids.
        return new DefaultDAPDescriptorFactory();
    }

    @Override
    public boolean prepareConfiguration(@NotNull RunConfiguration runConfiguration, @NotNull VirtualFile file) {
        // Only a DAPRunConfiguration for a file is prepared; any other configuration, or a
        // directory, returns false and leaves the configuration untouched.
        if (!(runConfiguration instanceof DAPRunConfiguration configuration) || file.isDirectory()) {
            return false;
        }
        // Server id, name and file are always overwritten, while the settings below are filled
        // only when the configuration has none yet.
        configuration.setServerId(getId());
        configuration.setName(file.getName());
        configuration.setFile(DAPUtils.getFilePath(file));
        // A working directory is set only if none is set and the file has a parent, which a root
        // file lacks.
        if (StringUtils.isBlank(configuration.getWorkingDirectory()) && file.getParent() != null) {
            configuration.setWorkingDirectory(file.getParent().getPath());
        }
        if (StringUtils.isBlank(configuration.getCommand())) {
            configuration.setCommand(getCommandLine());
        }
        if (configuration.getServerMappings().isEmpty()) {
            configuration.setServerMappings(getServerMappingSettings());
        }
        // The definition's launch configurations are copied only when the configuration has none
        // and this definition holds some, so a configuration's own list takes precedence.
        if (configuration.getLaunchConfigurations().isEmpty() && getLaunchConfigurations() != null) {
            configuration.setLaunchConfigurations(getLaunchConfigurations());
        }

        // A missing extension becomes the empty string and counts as JavaScript. For example,
        // "app.tsx" gives "ts" and the lookup ids "launch.ts.json" and "attach.ts.json".
        final String kind = TYPESCRIPT_EXTENSIONS.contains(StringUtils.defaultString(file.getExtension())) ? "ts" : "js";
        final LaunchConfiguration launch = find(configuration, "launch." + kind + ".json");
        final LaunchConfiguration attach = find(configuration, "attach." + kind + ".json");
        // Without a launch configuration the method returns false, but the fields set above stay
        // changed on the configuration. A missing attach configuration is not an error.
        if (launch == null) {
            return false;
        }
        configuration.setLaunchConfigurationId(launch.getId());
        configuration.setLaunchConfiguration(launch.getContent());
        if (attach != null) {
            configuration.setAttachConfigurationId(attach.getId());
            configuration.setAttachConfiguration(attach.getContent());
        }
        configuration.setServerMode(ServerMode.LAUNCH);
        return true;
    }

    /**
     * Returns the first configuration whose id exactly equals the given one, or null when none
     * does.
     */
    private static LaunchConfiguration find(@NotNull DAPRunConfiguration configuration, @NotNull String id) {
        return configuration.getLaunchConfigurations().stream()
                .filter(launchConfiguration -> launchConfiguration.getId().equals(id))
                .findFirst()
                .orElse(null);
    }
}
