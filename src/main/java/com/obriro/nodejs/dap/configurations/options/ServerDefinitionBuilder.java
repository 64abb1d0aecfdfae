/*
 * Makes debug adapter server definitions for the run configurations that use an adapter. A DAP run
 * configuration carries its own server settings; the npm, browser and test configurations use the
 * bundled adapter template. Each definition's settings can be kept (getServerSettings) and the
 * definitions made again from them (loadFromSettings). Subclasses decide which definition class
 * createServer makes.
 */
package com.obriro.nodejs.dap.configurations.options;

import com.obriro.nodejs.dap.configurations.DAPRunConfiguration;
import com.obriro.nodejs.dap.definitions.DAPServerDefinition;
import com.obriro.nodejs.dap.descriptors.templates.DAPTemplate;
import com.obriro.nodejs.dap.descriptors.templates.DAPTemplateManager;
import com.obriro.nodejs.dap.settings.DAPServerSettings;
import com.obriro.nodejs.dap.settings.ItemSettings;
import com.obriro.nodejs.npm.configuration.NpmRunConfiguration;
import com.obriro.nodejs.run.BrowserDebugRunConfiguration;
import com.obriro.nodejs.settings.ServerMappingSettings;
import com.obriro.nodejs.test.jest.JestTestRunConfiguration;
import com.obriro.nodejs.test.tsx.NodeJsTestRunConfiguration;
import com.intellij.execution.configuration.EnvironmentVariablesData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Two paths lead to createFromSettings. buildServer for a DAP run configuration copies that
 * configuration's own settings, while the other buildServer overloads go through
 * buildFromTemplate. Both fill an ItemSettings first, so definitions built from configurations and
 * definitions loaded from saved settings pass through the same construction step.
 */
public abstract class ServerDefinitionBuilder {

    /**
     * Subclasses construct the definition from these four values only. createFromSettings sets
     * every other field afterwards, so an implementation need not copy them.
     */
    public abstract DAPServerDefinition<?> createServer(@NotNull String id,
                                                        @NotNull String name,
                                                        @NotNull String commandLine,
                                                        @NotNull List<ServerMappingSettings> serverMappingSettings);

    @NotNull
    public DAPServerDefinition<?> buildServer(@NotNull DAPRunConfiguration configuration) {
        // The template is read here only for the server name and the id fallback; every other
        // setting comes from the configuration itself.
        final DAPTemplate template = DAPTemplateManager.getInstance().getTemplate();
        final ItemSettings settings = new ItemSettings();
        // When a template is present, the server takes the template's name even if the
        // configuration has its own name.
        settings.setServerName(template != null ? template.getName() : configuration.getName());
        settings.setCommandLine(configuration.getCommand());
        final EnvironmentVariablesData envData = configuration.getEnvData();
        // The configuration's environment data is split into the user's variables and the
        // pass-parent-environment flag, which are kept as two separate settings.
        settings.setUserEnvironmentVariables(envData.getEnvs());
        settings.setIncludeSystemEnvironmentVariables(envData.isPassParentEnvs());
        settings.setConnectTimeout(configuration.getConnectTimeout());
        settings.setServerReadyPattern(configuration.getServerReadyPattern());
        settings.setMappings(configuration.getServerMappings());
        settings.setLaunchConfigurations(configuration.getLaunchConfigurations());
        settings.setAttachAddress(configuration.getAttachAddress());
        settings.setAttachPort(configuration.getAttachPort());
        settings.setUrl(configuration.getServerUrl());
        settings.setInstallerConfiguration(configuration.getInstallerConfiguration());
        // The id is not stored in ItemSettings; it is passed to createFromSettings separately.
        return createFromSettings(serverId(configuration.getServerId(), template, configuration.getName()), settings);
    }

    @NotNull
    public DAPServerDefinition<?> buildServer(@NotNull BrowserDebugRunConfiguration configuration) {
        // The browser, npm, Jest and test-runner overloads differ only in their argument type.
        // Each passes its server id and name to buildFromTemplate and uses nothing else from its
        // configuration.
        return buildFromTemplate(configuration.getServerId(), configuration.getName());
    }

    @NotNull
    public DAPServerDefinition<?> buildServer(@NotNull NpmRunConfiguration configuration) {
        return buildFromTemplate(configuration.getServerId(), configuration.getName());
    }

    @NotNull
    public DAPServerDefinition<?> buildServer(@NotNull NodeJsTestRunConfiguration configuration) {
        return buildFromTemplate(configuration.getServerId(), configuration.getName());
    }

    @NotNull
    public DAPServerDefinition<?> buildServer(@NotNull JestTestRunConfiguration configuration) {
        return buildFromTemplate(configuration.getServerId(), configuration.getName());
    }

    /**
     * The settings to keep for a definition, from which loadFromSettings makes it again.
     */
    @NotNull
    public ItemSettings getServerSettings(@NotNull DAPServerDefinition<?> definition) {
        // Sets the same twelve fields that createFromSettings reads, so a definition rebuilt from
        // these settings gets the same values. The id is not among them and must be kept as the
        // key the settings are stored under.
        final ItemSettings settings = new ItemSettings();
        settings.setServerName(definition.getName());
        settings.setCommandLine(definition.getCommandLine());
        settings.setUserEnvironmentVariables(definition.getUserEnvironmentVariables());
        settings.setIncludeSystemEnvironmentVariables(definition.isIncludeSystemEnvironmentVariables());
        settings.setConnectTimeout(definition.getConnectTimeout());
        settings.setServerReadyPattern(definition.getServerReadyPattern());
        settings.setMappings(definition.getServerMappingSettings());
        settings.setLaunchConfigurations(definition.getLaunchConfigurations());
        settings.setAttachAddress(definition.getAttachAddress());
        settings.setAttachPort(definition.getAttachPort());
        settings.setUrl(definition.getUrl());
        settings.setInstallerConfiguration(definition.getInstallerConfiguration());
        return settings;
    }

    /**
     * The definitions made again from the kept settings, in the order they were kept.
     */
    @NotNull
    public List<DAPServerDefinition<?>> loadFromSettings() {
        final List<DAPServerDefinition<?>> definitions = new ArrayList<>();
        // Each map key becomes a definition's id and each value its settings. The definitions are
        // made by the subclass's createServer, so the list holds whatever type the builder
        // produces.
        for (Map.Entry<String, ItemSettings> entry : DAPServerSettings.getInstance().getSettings().entrySet()) {
            definitions.add(createFromSettings(entry.getKey(), entry.getValue()));
        }
        return definitions;
    }

    @NotNull
    private DAPServerDefinition<?> buildFromTemplate(@Nullable String serverId, @NotNull String configurationName) {
        final DAPTemplate template = DAPTemplateManager.getInstance().getTemplate();
        final ItemSettings settings = new ItemSettings();
        // The configuration name is set first so that it survives when there is no template; with
        // a template, it is overwritten by the template's name. Without a template, every other
        // setting stays as a fresh ItemSettings leaves it.
        settings.setServerName(configurationName);
        if (template != null) {
            settings.setServerName(template.getName());
            settings.setCommandLine(template.getProgramArgs());
            // Template-built servers always include the system environment and set no user
            // variables.
            settings.setIncludeSystemEnvironmentVariables(true);
            settings.setConnectTimeout(template.getConnectTimeout());
            settings.setServerReadyPattern(template.getServerReadyPattern());
            // The language mappings are copied into a new list before the file-type mappings are
            // appended, so the template's own list is not changed and language mappings come
            // first.
            final List<ServerMappingSettings> mappings = new ArrayList<>(template.getLanguageMappings());
            mappings.addAll(template.getFileTypeMappings());
            settings.setMappings(mappings);
            settings.setLaunchConfigurations(template.getLaunchConfigurations());
            settings.setAttachAddress(template.getAttachAddress());
            settings.setAttachPort(template.getAttachPort());
            settings.setUrl(template.getUrl());
            settings.setInstallerConfiguration(template.getInstallerConfiguration());
        }
        return createFromSettings(serverId(serverId, template, configurationName), settings);
    }

    /**
     * The configuration's server id, else the template's, else the configuration name.
     */
    @NotNull
    private static String serverId(@Nullable String serverId, @Nullable DAPTemplate template, @Nullable String fallback) {
        // Example: a server id of "  " is blank, so with a template whose id is "x" the result is
        // "x". With no template and the configuration name "app.js", the result is "app.js". A
        // null name gives the empty string, so the result is never null.
        if (StringUtils.isNotBlank(serverId)) return serverId;
        if (template != null && StringUtils.isNotBlank(template.getId())) return template.getId();
        return StringUtils.defaultString(fallback);
    }

    @NotNull
    private DAPServerDefinition<?> createFromSettings(@NotNull String id, @NotNull ItemSettings settings) {
        // A null name or command line becomes an empty string, and null mappings become an empty
        // list, so createServer always receives the non-null values its signature requires.
        final DAPServerDefinition<?> definition = createServer(id,
                StringUtils.defaultString(settings.getServerName()),
                StringUtils.defaultString(settings.getCommandLine()),
                settings.getMappings() != null ? settings.getMappings() : new ArrayList<>());
        // The remaining settings are copied onto the new definition one by one after construction.
        // These values get no defaults, so nulls in the settings reach the definition as they are.
        definition.setUserEnvironmentVariables(settings.getUserEnvironmentVariables());
        definition.setIncludeSystemEnvironmentVariables(settings.isIncludeSystemEnvironmentVariables());
        definition.setConnectTimeout(settings.getConnectTimeout());
        definition.setServerReadyPattern(settings.getServerReadyPattern());
        definition.setLaunchConfigurations(settings.getLaunchConfigurations());
        definition.setAttachAddress(settings.getAttachAddress());
        definition.setAttachPort(settings.getAttachPort());
        definition.setUrl(settings.getUrl());
        definition.setInstallerConfiguration(settings.getInstallerConfiguration());
        return definition;
    }
}
