/*
 * Locates the installed plugin directory and resources inside it, and copies the current DAP
 * template into run configurations. The plugin root is looked up once when the class initialises
 * and stored in pluginPath. getPluginResource repeats that lookup on each call. loadFromTemplate
 * and getFileTypeMappingsFromTemplate both read the template from the DAPTemplateManager instance
 * and handle the case where no template is set.
 */
package com.obriro.nodejs.utils;

import com.obriro.nodejs.dap.ServerMode;
import com.obriro.nodejs.dap.configurations.DAPRunConfiguration;
import com.obriro.nodejs.dap.descriptors.templates.DAPTemplate;
import com.obriro.nodejs.dap.descriptors.templates.DAPTemplateManager;
import com.obriro.nodejs.settings.ServerMappingSettings;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.util.text.StringUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public final class TemplatesUtils {

    public static final String PLUGIN_ID = "com.obriro.nodejs";

    /**
     * If the plugin cannot be found, the static initialiser throws, so the first use of this class
     * fails with ExceptionInInitializerError.
     */
    @NotNull
    public static final Path pluginPath;

    static {
        pluginPath = getPluginPath();
    }

    private static Path getPluginPath() {
        IdeaPluginDescriptor plugin = PluginManagerCore.getPlugin(PluginId.getId(PLUGIN_ID));
        if (plugin != null) {
            Path pluginPath = plugin.getPluginPath();
            if (pluginPath != null) {
                // The path is normalised before being made absolute, so a segment such as "a/../b"
                // becomes "b".
                return pluginPath.normalize().toAbsolutePath();
            }
        }

        throw new NoSuchElementException("Can't determine plugin path");
    }

    /**
     * Retrieves an absolute path to a plugin resource by a relative path inside plugin directory
     *
     * @param resourceName relative to a plugin root
     * @return absolute path to a plugin resource
     * @throws IOException if the resource doesn't exist
     */
    @NotNull
    public static Path getPluginResource(@NotNull String resourceName) throws IOException {
        Path pluginPath = getPluginPath();
        // Path.resolve returns an absolute resourceName unchanged, so such a name is not confined
        // to the plugin root.
        Path resourcePath = pluginPath.resolve(resourceName);
        // Files.exists follows symbolic links and also accepts directories, so a directory name
        // passes this check.
        if (!Files.exists(resourcePath)) {
            throw new IOException("Cannot find " + resourceName);
        } else {
            return resourcePath;
        }
    }

    /**
     * Loads the configuration from the template retrieved from {@link DAPTemplateManager#getTemplate()}
     *
     * @param configuration {@link DAPRunConfiguration} instance
     */
    public static void loadFromTemplate(DAPRunConfiguration configuration) {

        DAPTemplateManager templateManager = DAPTemplateManager.getInstance();

        DAPTemplate template = templateManager.getTemplate();
        if (template != null) {
            configuration.setServerUrl(template.getUrl());
            configuration.setCommand(template.getProgramArgs());
            configuration.setConnectTimeout(template.getConnectTimeout());
            configuration.setServerReadyPattern(template.getServerReadyPattern());
            // A null or empty attach address or port becomes "", so the configuration never
            // receives null for these fields.
            configuration.setAttachAddress(StringUtil.isNotEmpty(template.getAttachAddress()) ? template.getAttachAddress() : "");
            configuration.setAttachPort(StringUtil.isNotEmpty(template.getAttachPort()) ? template.getAttachPort() : "");
            configuration.setLaunchConfigurations(template.getLaunchConfigurations());
            // Language mappings come before file type mappings in the combined list, and
            // Stream.toList returns an unmodifiable list.
            configuration.setServerMappings(Stream
                .concat(template.getLanguageMappings().stream(), template.getFileTypeMappings().stream())
                .toList());
            configuration.setInstallerConfiguration(template.getInstallerConfiguration());
        }
        // LAUNCH mode is set even when no template exists, so the call always changes at least the
        // server mode.
        configuration.setServerMode(ServerMode.LAUNCH);
    }


    /**
     * Retrieves file type mappings from the template.
     *
     * @return a list of {@link ServerMappingSettings} instances retrieved from {@link DAPTemplate#getFileTypeMappings()},
     * or an empty list if no template is set
     */
    @NotNull
    public static List<ServerMappingSettings> getFileTypeMappingsFromTemplate() {
        DAPTemplateManager templateManager = DAPTemplateManager.getInstance();

        DAPTemplate template = templateManager.getTemplate();
        if (template == null) {
            return Collections.emptyList();
        }
        return template.getFileTypeMappings();
    }


    private TemplatesUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
