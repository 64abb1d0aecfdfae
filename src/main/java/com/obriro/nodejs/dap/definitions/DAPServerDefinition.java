/*
 * Holds the settings for one debug-adapter server definition: its identity, launch command,
 * environment, connection and attach details, and the mapping settings that decide which files it
 * handles. Mapping settings are turned into ServerMapping objects on first use and cached.
 * isSupportedFile walks those mappings to accept or reject a file. getOrCreateFactory builds the
 * subclass-specific descriptor factory once and then reuses it. Subclasses supply createFactory
 * and prepareConfiguration.
 */
package com.obriro.nodejs.dap.definitions;

import com.obriro.nodejs.dap.DAPUtils;
import com.obriro.nodejs.dap.LaunchConfiguration;
import com.obriro.nodejs.dap.configurations.DAPDebugExecutor;
import com.obriro.nodejs.dap.configurations.DAPSupportable;
import com.obriro.nodejs.dap.descriptors.DAPDescriptorFactory;
import com.obriro.nodejs.server.ServerFileNamePatternMapping;
import com.obriro.nodejs.server.ServerFileTypeMapping;
import com.obriro.nodejs.server.ServerLanguageMapping;
import com.obriro.nodejs.server.ServerMapping;
import com.obriro.nodejs.settings.ServerMappingSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileNameMatcher;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DAPServerDefinition<T extends DAPDescriptorFactory> implements DAPSupportable {

    /**
     * Fixed at construction, and also passed to the mapping conversion in getServerMappings so the
     * built mappings carry this id.
     */
    @NotNull private final String id;
    /**
     * Mutable through setName, and returned by both getDisplayName and getName.
     */
    @NotNull private String name;
    /**
     * Null until set; getUserEnvironmentVariables hides that null behind an empty map.
     */
    private Map<String, String> userEnvironmentVariables;
    private boolean includeSystemEnvironmentVariables;

    private final String commandLine;
    private int connectTimeout;
    private String serverReadyPattern;

    @NotNull private final List<ServerMappingSettings> serverMappingSettings;
    private List<LaunchConfiguration> launchConfigurations;
    /**
     * Cache derived from serverMappingSettings, null until the first getServerMappings call.
     */
    private List<ServerMapping> serverMappings;

    private String attachAddress;
    private String attachPort;

    @Nullable
    private String installerConfiguration;

    @Nullable
    private String url;

    /**
     * Null until getOrCreateFactory first runs.
     */
    private T factory;

    protected DAPServerDefinition(
            @NotNull final String id,
            @NotNull final String name,
            @NotNull final String commandLine,
            @NotNull final List<ServerMappingSettings> serverMappingSettings
    ) {
        this.id = id;
        this.name = name;
        this.commandLine = commandLine;
        this.serverMappingSettings = serverMappingSettings;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public String getDisplayName() {
        return name;
    }

    protected List<ServerMapping> getServerMappings() {
        // The cache is used only when it is non-empty, so a settings list that converts to no
        // mappings is converted again on every call.
        if (CollectionUtils.isNotEmpty(serverMappings)) {
            return serverMappings;
        }
        serverMappings = ServerMappingSettings.toServerMappings(getId(), serverMappingSettings);
        return serverMappings;
    }


    @NotNull
    public Map<String, String> getUserEnvironmentVariables() {
        // Callers always get a map, empty when no variables were ever set.
        return userEnvironmentVariables != null ? userEnvironmentVariables : Collections.emptyMap();
    }

    @NotNull
    public List<ServerMappingSettings> getServerMappingSettings() {
        return serverMappingSettings;
    }

    public void setInstallerConfiguration(@Nullable String serverInstallerConfiguration) {
        this.installerConfiguration = serverInstallerConfiguration;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    public void setUrl(@Nullable String url) {
        this.url = url;
    }

    @Override
    public boolean isSupportedFile(@NotNull VirtualFile file, @NotNull Project project) {

        // Resolved lazily, at most once per call, and only when a language mapping is reached
        // before any other mapping has matched.
        Language language = null;

        // Mappings are tried in list order and the first match returns true. For example, with a
        // file-type mapping followed by a language mapping, a file of the matching type returns
        // before its language is ever looked up.
        for (ServerMapping serverMapping : getServerMappings()) {

            if (serverMapping instanceof ServerFileTypeMapping) {
                if (file.getFileType().equals(((ServerFileTypeMapping)serverMapping).getFileType())) {
                    return true;
                }
            } else if (serverMapping instanceof ServerFileNamePatternMapping) {
                String name = file.getName();
                // A name-pattern mapping can hold several matchers, and any one accepting the
                // file's own name, not its path, is enough.
                for (FileNameMatcher fileNameMatcher : ((ServerFileNamePatternMapping)serverMapping).getFileNameMatchers()) {
                    if (fileNameMatcher.acceptsCharSequence(name)) {
                        return true;
                    }
                }
            } else if (serverMapping instanceof ServerLanguageMapping) {
                if (language == null) {
                    language = DAPUtils.getFileLanguage(file, project);
                }
                if (((ServerLanguageMapping)serverMapping).getLanguage().equals(language)) {
                    return true;
                }
            }

        }

        // Reached when no mapping matched, including when the mapping list is empty.
        return false;
    }

    public DAPDebugExecutor getDebugExecutor() {
        return null;
    }

    @NotNull
    public final T getOrCreateFactory() {

        // createFactory runs only on the first call, and later calls return the same instance. No
        // setter in this class resets it.
        if (factory == null) {
            factory = createFactory();
        }

        return factory;

    }

    @NotNull
    protected abstract T createFactory();

    /**
     * Each subclass decides how a run configuration is prepared for the given file and what its
     * boolean result signals.
     */
    public abstract boolean prepareConfiguration(@NotNull RunConfiguration runConfiguration,
                                                 @NotNull VirtualFile file);

    @NotNull
    public String getName() {
        return name;
    }

    public void setName(@NotNull String name) {
        // The @NotNull annotation alone does not stop a null at runtime, so this check keeps
        // getName and getDisplayName from ever returning null.
        if (name == null) {
            throw new NullPointerException("name is marked non-null but is null");
        }
        this.name = name;
    }

    public void setUserEnvironmentVariables(Map<String, String> userEnvironmentVariables) {
        this.userEnvironmentVariables = userEnvironmentVariables;
    }

    public void setIncludeSystemEnvironmentVariables(boolean includeSystemEnvironmentVariables) {
        this.includeSystemEnvironmentVariables = includeSystemEnvironmentVariables;
    }

    public boolean isIncludeSystemEnvironmentVariables() {
        return includeSystemEnvironmentVariables;
    }


    public String getCommandLine() {
        return commandLine;
    }

    public int getConnectTimeout() {
        // Zero until setConnectTimeout is called, because the constructor leaves it unset.
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public String getServerReadyPattern() {
        return serverReadyPattern;
    }

    public void setServerReadyPattern(String serverReadyPattern) {
        this.serverReadyPattern = serverReadyPattern;
    }

    public void setLaunchConfigurations(List<LaunchConfiguration> launchConfigurations) {
        this.launchConfigurations = launchConfigurations;
    }

    public List<LaunchConfiguration> getLaunchConfigurations() {
        return launchConfigurations;
    }

    public void setAttachAddress(String attachAddress) {
        this.attachAddress = attachAddress;
    }

    public String getAttachAddress() {
        return attachAddress;
    }

    public void setAttachPort(String attachPort) {
        this.attachPort = attachPort;
    }

    public String getAttachPort() {
        return attachPort;
    }

    @Nullable
    public String getInstallerConfiguration() {
        return installerConfiguration;
    }
}
