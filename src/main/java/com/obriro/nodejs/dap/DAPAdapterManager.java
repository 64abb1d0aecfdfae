/*
 * Keeps one application-wide map of debug-adapter server definitions, keyed by definition id, and
 * builds entries from run configurations through a builder chosen once at construction. Each
 * registration both stores the definition in the map and writes its settings to DAPServerSettings
 * under the same id. Calling rebuildDAPAdapterServers sets the isPro flag. While that flag is
 * false, isSupportedFile and prepareConfiguration return false, and a call with false also strips
 * DAP run configurations and wipes the map and settings. Lookups try a server id first and then
 * fall back to the first mapped definition that supports a given file.
 */
package com.obriro.nodejs.dap;

import com.obriro.nodejs.dap.configurations.DAPRunConfiguration;
import com.obriro.nodejs.dap.configurations.DAPSupportable;
import com.obriro.nodejs.dap.configurations.options.ServerDefinitionBuilder;
import com.obriro.nodejs.dap.definitions.DAPServerDefinition;
import com.obriro.nodejs.dap.definitions.extension.ExtensionServerBuilder;
import com.obriro.nodejs.dap.definitions.extension.ServerBuilderExtensionPointBean;
import com.obriro.nodejs.dap.definitions.impl.DefaultServerBuilder;
import com.obriro.nodejs.dap.settings.DAPServerSettings;
import com.obriro.nodejs.dap.settings.ItemSettings;
import com.obriro.nodejs.npm.configuration.NpmRunConfiguration;
import com.obriro.nodejs.run.BrowserDebugRunConfiguration;
import com.obriro.nodejs.test.jest.JestTestRunConfiguration;
import com.obriro.nodejs.test.tsx.NodeJsTestRunConfiguration;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DAPAdapterManager implements DAPSupportable {
    /**
     * Fetched from the application's service container, so the map and flag below are shared
     * across every open project.
     */
    public static DAPAdapterManager getInstance() {
        return ApplicationManager.getApplication().getService(DAPAdapterManager.class);
    }

    /**
     * False from construction until rebuildDAPAdapterServers(…, true) is called; it is set on
     * every rebuild call regardless of outcome.
     */
    private final AtomicBoolean isPro;
    /**
     * Unsynchronized HashMap. handleServerDefinition overwrites an entry with the same id, while
     * definitions loaded from settings only fill ids not yet present.
     */
    private final Map<String, DAPServerDefinition<?>> serverDefinitions;
    private final ServerDefinitionBuilder serverBuilder;

    private DAPAdapterManager() {
        isPro = new AtomicBoolean(false);
        serverDefinitions = new HashMap<>();

        // The builder is fixed here and never replaced, so an extension registered later is not
        // picked up by this instance.
        serverBuilder = loadServerBuilder();
    }

    private ServerDefinitionBuilder loadServerBuilder() {
        // Any exception from the extension lookup or builder construction, including one thrown by
        // a null id in the isEmpty check, falls through to the default builder, as does a missing
        // extension or an empty id.
        try {
            final ServerBuilderExtensionPointBean builderExtensionPointBean = ServerBuilderExtensionPointBean.EP_NAME.findFirstAssignableExtension(ServerBuilderExtensionPointBean.class);
            if(builderExtensionPointBean != null && !builderExtensionPointBean.getId().isEmpty()) {
                return new ExtensionServerBuilder(builderExtensionPointBean);
            }
        }catch (Exception ignore) {
            // ignore
        }
        return new DefaultServerBuilder();
    }

    /**
     * Accepts the configuration only if it is a DAPRunConfiguration that supports the file. With
     * checkFile set, its stored file must also equal DAPUtils.getFilePath(file); otherwise it
     * returns null.
     */
    private DAPRunConfiguration findExistingSelectedConfiguration(@NotNull VirtualFile file,
                                                                  @NotNull Project project,
                                                                  @NotNull RunConfiguration runConfiguration,
                                                                  boolean checkFile) {

        if(runConfiguration instanceof DAPRunConfiguration) {
            final DAPRunConfiguration dapConfig = (DAPRunConfiguration) runConfiguration;
            if(dapConfig.isSupportedFile(file, project)) {
                if(checkFile) {
                    final String existingFile = dapConfig.getFile();
                    if(DAPUtils.getFilePath(file).equals(existingFile)) {
                        return dapConfig;
                    }
                }else {
                    return dapConfig;
                }
            }
        }
        return null;
    }

    /**
     * Registers a server for each configuration of the five recognised types whose server id is
     * not yet mapped. The check uses the configuration's getServerId, while the map is keyed by
     * the built definition's getId.
     */
    private void rebuildFromRunConfigurations(List<RunConfiguration> allConfigurations) {
        for (RunConfiguration runConfiguration : allConfigurations) {
            if (runConfiguration instanceof DAPRunConfiguration) {
                final DAPRunConfiguration dapRunConfiguration = (DAPRunConfiguration) runConfiguration;
                final String serverId = dapRunConfiguration.getServerId();
                if(!serverDefinitions.containsKey(serverId)) {
                    addDAPServer(dapRunConfiguration);
                }
            }
            if (runConfiguration instanceof BrowserDebugRunConfiguration) {
                final BrowserDebugRunConfiguration browserDebugRunConfiguration = (BrowserDebugRunConfiguration) runConfiguration;
                final String serverId = browserDebugRunConfiguration.getServerId();
                if(!serverDefinitions.containsKey(serverId)) {
                    addDAPServer(browserDebugRunConfiguration);
                }
            }
            if (runConfiguration instanceof NpmRunConfiguration) {
                final NpmRunConfiguration npmRunConfiguration = (NpmRunConfiguration) runConfiguration;
                final String serverId = npmRunConfiguration.getServerId();
                if(!serverDefinitions.containsKey(serverId)) {
                    addDAPServer(npmRunConfiguration);
                }
            }
            if (runConfiguration instanceof NodeJsTestRunConfiguration) {
                final NodeJsTestRunConfiguration nodeJsTestRunConfiguration = (NodeJsTestRunConfiguration) runConfiguration;
                final String serverId = nodeJsTestRunConfiguration.getServerId();
                if (!serverDefinitions.containsKey(serverId)) {
                    addDAPServer(nodeJsTestRunConfiguration);
                }
            }
            if (runConfiguration instanceof JestTestRunConfiguration) {
                final JestTestRunConfiguration jestTestRunConfiguration = (JestTestRunConfiguration) runConfiguration;
                final String serverId = jestTestRunConfiguration.getServerId();
                if (!serverDefinitions.containsKey(serverId)) {
                    addDAPServer(jestTestRunConfiguration);
                }
            }
        }
    }

    /**
     * Scans in HashMap iteration order and returns the first definition whose isSupportedFile
     * accepts the file. If several match, which one wins is not defined.
     */
    @Nullable
    private DAPServerDefinition<?> findExistingAdapterServerFor(@NotNull VirtualFile file,
                                                                @NotNull Project project) {
        for (DAPServerDefinition<?> serverDefinition : serverDefinitions.values()) {
            if(serverDefinition.isSupportedFile(file, project)) {
                return serverDefinition;
            }
        }
        return null;
    }

    /**
     * Deletes every DAPRunConfiguration from this project's run manager, then clears the shared
     * map and all stored server settings.
     */
    private void removeServers(Project project) {
        final RunManager runManager = RunManager.getInstance(project);
        final List<RunnerAndConfigurationSettings> allSettings = runManager.getAllSettings();

        if (CollectionUtils.isNotEmpty(allSettings)) {
            for (RunnerAndConfigurationSettings configurationSettings : allSettings) {
                if (configurationSettings.getConfiguration() instanceof DAPRunConfiguration) {
                    runManager.removeConfiguration(configurationSettings);
                }
            }
        }

        serverDefinitions.clear();
        DAPServerSettings.getInstance().removeAllSettings();
    }

    /**
     * The selected configuration gets priority; otherwise all configurations are scanned in list
     * order. Reaching the final return means nothing matched, so it yields null.
     */
    @Nullable
    public DAPRunConfiguration findExistingConfigurationFor(@NotNull VirtualFile file,
                                                            @NotNull Project project,
                                                            boolean checkFile) {
        final RunManager runManager = RunManager.getInstance(project);
        DAPRunConfiguration dapRunConfiguration = null;

        final RunnerAndConfigurationSettings selectedConfigurationSettings = runManager.getSelectedConfiguration();
        if(selectedConfigurationSettings != null) {
            dapRunConfiguration = findExistingSelectedConfiguration(file, project,
                    selectedConfigurationSettings.getConfiguration(), checkFile);
            if(dapRunConfiguration != null) return dapRunConfiguration;
        }

        final List<RunConfiguration> allConfigurations = runManager.getAllConfigurationsList();
        for (RunConfiguration runConfiguration : allConfigurations) {
            dapRunConfiguration = findExistingSelectedConfiguration(file, project, runConfiguration, checkFile);
            if(dapRunConfiguration != null) return dapRunConfiguration;
        }
        return dapRunConfiguration;
    }

    /**
     * Builds through the chosen builder and registers the result. An existing entry with the same
     * id is replaced and its settings rewritten.
     */
    @NotNull
    public DAPServerDefinition<?> addDAPServer(@NotNull DAPRunConfiguration runConfiguration) {
        final DAPServerDefinition<?> serverDefinition = serverBuilder.buildServer(runConfiguration);
        return handleServerDefinition(serverDefinition);
    }

    @NotNull
    public DAPServerDefinition<?> addDAPServer(@NotNull BrowserDebugRunConfiguration runConfiguration) {
        final DAPServerDefinition<?> serverDefinition = serverBuilder.buildServer(runConfiguration);
        return handleServerDefinition(serverDefinition);
    }

    @NotNull
    public DAPServerDefinition<?> addDAPServer(@NotNull NpmRunConfiguration runConfiguration) {
        final DAPServerDefinition<?> serverDefinition = serverBuilder.buildServer(runConfiguration);
        return handleServerDefinition(serverDefinition);
    }

    /**
     * Unlike the other overloads, the test-configuration variants discard the registered
     * definition.
     */
    public void addDAPServer(@NotNull NodeJsTestRunConfiguration runConfiguration) {
        final DAPServerDefinition<?> serverDefinition = serverBuilder.buildServer(runConfiguration);
        handleServerDefinition(serverDefinition);
    }

    public void addDAPServer(@NotNull JestTestRunConfiguration runConfiguration) {
        final DAPServerDefinition<?> serverDefinition = serverBuilder.buildServer(runConfiguration);
        handleServerDefinition(serverDefinition);
    }

    /**
     * The map entry is written before the builder derives settings from the definition, and both
     * use the same id, so the map and DAPServerSettings stay keyed alike.
     */
    private DAPServerDefinition<?> handleServerDefinition(DAPServerDefinition<?> serverDefinition) {
        final String serverId = serverDefinition.getId();
        serverDefinitions.put(serverId, serverDefinition);

        final ItemSettings settings = serverBuilder.getServerSettings(serverDefinition);
        DAPServerSettings.getInstance().setSettings(serverId, settings);

        return serverDefinition;
    }

    /**
     * With verified false, it removes DAP configurations and clears the map and settings. With
     * true, it first registers servers from run configurations and then merges definitions
     * restored from settings. Because the merge uses putIfAbsent, a run-configuration server wins
     * when ids collide.
     */
    public void rebuildDAPAdapterServers(Project project, boolean verified) {
        isPro.set(verified);
        if(!verified) {
            removeServers(project);
        }else {
            final RunManager runManager = RunManager.getInstance(project);
            final List<RunConfiguration> allConfigurations = runManager.getAllConfigurationsList();
            // An empty or null configuration list skips the run-configuration pass but still
            // merges definitions from settings.
            if(CollectionUtils.isNotEmpty(allConfigurations)) {
                rebuildFromRunConfigurations(allConfigurations);
            }

            final List<DAPServerDefinition<?>> serversFromSettings = serverBuilder.loadFromSettings();
            for (DAPServerDefinition<?> serverDefinition : serversFromSettings) {
                // A single-argument isNoneBlank is true only for a non-null name containing a
                // non-whitespace character. For example, a name of "  " drops that id's settings
                // instead of mapping the definition.
                if(StringUtils.isNoneBlank(serverDefinition.getName())) {
                    serverDefinitions.putIfAbsent(serverDefinition.getId(), serverDefinition);
                }else {
                    DAPServerSettings.getInstance().removeSettings(serverDefinition.getId());
                }
            }

            // Runs after the merge and clears all stored server settings, including those just
            // written by handleServerDefinition; the map keeps every merged definition.
            DAPServerSettings.getInstance().removeAllSettings();
        }
    }

    @Nullable
    public DAPServerDefinition<?> getDAPServerById(String serverId) {
        // A null default makes this behave like get, returning null for an unknown id.
        return serverDefinitions.getOrDefault(serverId, null);
    }

    @Nullable
    public DAPServerDefinition<?> getServerDefinition(@Nullable String serverId,
                                                      @Nullable VirtualFile file,
                                                      @NotNull Project project) {

        // A null or unmapped id falls back to the file-based search, and with no file either the
        // result is null.
        if(serverId != null) {
            final DAPServerDefinition<?> serverDefinition = serverDefinitions.get(serverId);
            if(serverDefinition != null) {
                return serverDefinition;
            }
        }

        return file != null ? findExistingAdapterServerFor(file, project) : null;
    }

    @Override
    public boolean isSupportedFile(@NotNull VirtualFile file, @NotNull Project project) {
        // A file counts as supported if any mapped definition accepts it. Failing that, it counts
        // if any run configuration supports it, ignoring that configuration's stored file
        // (checkFile false).
        if(isPro.get()) {
            if(findExistingAdapterServerFor(file, project) != null) return true;

            final DAPRunConfiguration existingConfiguration = findExistingConfigurationFor(file, project, false);
            return existingConfiguration != null;
        }
        return false;
    }

    public boolean prepareConfiguration(@NotNull DAPRunConfiguration dapConfiguration,
                                        @NotNull VirtualFile file,
                                        @NotNull Project project) {
        if(isPro.get()) {
            // Only a configuration already bound to this exact file path is used here (checkFile
            // true). It is copied onto dapConfiguration through copyTo before any server is built
            // or chosen.
            final DAPRunConfiguration existingDapConfiguration = findExistingConfigurationFor(file, project, true);
            if(existingDapConfiguration != null) {
                existingDapConfiguration.copyTo(dapConfiguration);
            }
            DAPServerDefinition<?> serverDefinition;
            // With an empty map, dapConfiguration itself, after the copy, becomes the first
            // registered server. Otherwise an existing definition supporting the file is reused,
            // and no match leaves null so the method returns false.
            if(serverDefinitions.isEmpty()) {
                serverDefinition = addDAPServer(dapConfiguration);
            }else {
                serverDefinition = findExistingAdapterServerFor(file, project);
            }

            if(serverDefinition != null) {
                // The result is whatever the chosen definition's prepareConfiguration reports for
                // this configuration and file.
                return serverDefinition.prepareConfiguration(dapConfiguration, file);
            }
        }
        return false;
    }
}
