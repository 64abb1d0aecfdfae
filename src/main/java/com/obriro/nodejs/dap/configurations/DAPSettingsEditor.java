/*
 * Edits a DAP run configuration through a form panel that is built on a shared FormBuilder.
 * Resetting copies the interpreter, working directory, file and installer settings from the
 * configuration into the panel. Applying writes those values back, together with fixed server
 * values, values from the current template, and mappings built from every registered language and
 * file type. The launch and attach entries come from the run configuration's own list: TypeScript
 * variants are chosen when the working directory holds a tsconfig.json, and JavaScript variants
 * otherwise.
 */
package com.obriro.nodejs.dap.configurations;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.dap.LaunchConfiguration;
import com.obriro.nodejs.dap.ServerMode;
import com.obriro.nodejs.dap.ServerWaitStrategy;
import com.obriro.nodejs.dap.descriptors.templates.DAPTemplate;
import com.obriro.nodejs.dap.descriptors.templates.DAPTemplateManager;
import com.obriro.nodejs.dap.settings.ui.NodeJsRunConfigurationPanel;
import com.obriro.nodejs.settings.ServerMappingSettings;
import com.obriro.nodejs.settings.ServerTrace;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ui.FormBuilder;

import java.awt.BorderLayout;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class DAPSettingsEditor extends SettingsEditor<DAPRunConfiguration> {
    /**
     * Only a direct child of the working directory with exactly this name counts; parent
     * directories are not searched.
     */
    private static final String TS_CONFIG_JSON_FILE_NAME = "tsconfig.json";
    /**
     * These four IDs are compared with equals against the ids in the run configuration's launch
     * configuration list; the TS pair is used when hasTsConfigFile is true, the JS pair otherwise.
     */
    private static final String JS_ATTACH_CONFIG_ID = "attach.js.json";
    private static final String TS_ATTACH_CONFIG_ID = "attach.ts.json";
    private static final String JS_LAUNCH_CONFIG_ID = "launch.js.json";
    private static final String TS_LAUNCH_CONFIG_ID = "launch.ts.json";
    private final JPanel myPanel;
    @NotNull
    private final Project project;
    private final NodeJsRunConfigurationPanel dapPanel;

    public DAPSettingsEditor(@NotNull Project project) {
        this.project = project;
        FormBuilder builder = FormBuilder.createFormBuilder();
        dapPanel = new NodeJsRunConfigurationPanel(builder, project);

        // The form panel is taken only after NodeJsRunConfigurationPanel has been built on the
        // same builder, so the fields it added are part of the component returned by createEditor.
        myPanel = new JPanel(new BorderLayout());
        myPanel.add(builder.getPanel(), BorderLayout.CENTER);
    }

    @Override
    protected void resetEditorFrom(@NotNull DAPRunConfiguration runConfiguration) {
        dapPanel.setInterpreter(runConfiguration.getInterpreter());
        dapPanel.setWorkingDirectory(runConfiguration.getWorkingDirectory());
        dapPanel.setFile(runConfiguration.getFile());
        dapPanel.setInstallerConfiguration(runConfiguration.getInstallerConfiguration());
    }

    @Override
    protected void applyEditorTo(@NotNull DAPRunConfiguration runConfiguration) throws ConfigurationException {
        // Server id, URL and connect timeout come from whatever template the manager returns at
        // apply time, so applying again after a template change rewrites them.
        DAPTemplateManager templateManager = DAPTemplateManager.getInstance();
        DAPTemplate template = templateManager.getTemplate();
        runConfiguration.setServerId(template.getId());
        runConfiguration.setServerUrl(template.getUrl());
        runConfiguration.setEnvData(EnvironmentVariablesData.DEFAULT);
        runConfiguration.setServerWaitStrategy(ServerWaitStrategy.TRACE);
        runConfiguration.setConnectTimeout(template.getConnectTimeout());
        runConfiguration.setServerReadyPattern("Debug server listening at ");
        runConfiguration.setAttachAddress("");
        runConfiguration.setAttachPort("$port");
        runConfiguration.setServerTrace(ServerTrace.off);
        runConfiguration.setServerMappings(getAllMappings());
        runConfiguration.setInterpreter(dapPanel.getInterpreter());
        runConfiguration.setWorkingDirectory(dapPanel.getWorkingDirectory());
        // StringUtil.isEmpty treats null and "" alike, so either one rejects the configuration
        // with the bundled message.
        if (StringUtil.isEmpty(dapPanel.getFile())) {
            throw new ConfigurationException(NodeJsBundle.message("dap.settings.editor.error.file.notset"));
        }
        runConfiguration.setFile(dapPanel.getFile());
        runConfiguration.setServerMode(ServerMode.LAUNCH);
        // Both lookups read the form's working directory at the same moment, so the launch and
        // attach entries always come from the same TS or JS pair.
        LaunchConfiguration launchConfiguration = getLaunchConfiguration(runConfiguration);
        runConfiguration.setLaunchConfigurationId(launchConfiguration.getId());
        runConfiguration.setLaunchConfiguration(launchConfiguration.getContent());
        LaunchConfiguration attachConfiguration = getAttachConfiguration(runConfiguration);
        runConfiguration.setAttachConfigurationId(attachConfiguration.getId());
        runConfiguration.setAttachConfiguration(attachConfiguration.getContent());
        runConfiguration.setInstallerConfiguration(dapPanel.getInstallerConfiguration());
    }

    private LaunchConfiguration getLaunchConfiguration(@NotNull DAPRunConfiguration runConfiguration) {
        return hasTsConfigFile() ?
                getLaunchConfigurationById(runConfiguration, TS_LAUNCH_CONFIG_ID) :
                getLaunchConfigurationById(runConfiguration, JS_LAUNCH_CONFIG_ID);
    }

    private LaunchConfiguration getAttachConfiguration(@NotNull DAPRunConfiguration runConfiguration) {
        return hasTsConfigFile() ?
                getLaunchConfigurationById(runConfiguration, TS_ATTACH_CONFIG_ID) :
                getLaunchConfigurationById(runConfiguration, JS_ATTACH_CONFIG_ID);
    }

    private LaunchConfiguration getLaunchConfigurationById(@NotNull DAPRunConfiguration runConfiguration, String configId) {
        // Returns an entry whose id equals configId, or null when none matches; with duplicate
        // ids, findAny does not fix which entry is returned.
        return runConfiguration.getLaunchConfigurations().stream()
            .filter(config -> config.getId().equals(configId))
            .findAny()
            .orElse(null);
    }

    private boolean hasTsConfigFile() {
        // A null or empty working directory counts as having no tsconfig, so the JS IDs are
        // chosen; for example "" gives false and then launch.js.json.
        String workingDirectory = dapPanel.getWorkingDirectory();
        if (StringUtil.isNotEmpty(workingDirectory)) {
            Path workingDirectoryPath = new File(workingDirectory).toPath();
            // With refresh set to false, only paths already known to the virtual file system are
            // found; an unknown directory gives null and the JS variant.
            VirtualFile workingDirectoryVirtualFile = VfsUtil.findFile(workingDirectoryPath, false);
            if (workingDirectoryVirtualFile == null) {
                return false;
            }
            // Example: a working directory /work/app that contains tsconfig.json gives true, which
            // selects launch.ts.json and attach.ts.json.
            return workingDirectoryVirtualFile.findChild(TS_CONFIG_JSON_FILE_NAME) != null;
        }
        return false;
    }


    @NotNull
    public List<ServerMappingSettings> getAllMappings() {
        // The mappings are joined in a fixed order: languages sorted by ID, then file types sorted
        // by name, then file-name pattern mappings built from an empty pattern list.
        List<ServerMappingSettings> mappingSettings = new ArrayList<>(getLanguageMappings());
        mappingSettings.addAll(getFileTypeMappings());
        mappingSettings.addAll(getFileNamePatternMappings());

        return mappingSettings;
    }

    private Collection<ServerMappingSettings> getFileNamePatternMappings() {
        return ServerMappingSettings.createFileNamePatternsMappingSettings(new ArrayList<>(), null);
    }

    private Collection<ServerMappingSettings> getLanguageMappings() {
        List<Language> availableLanguages = getAvailableLanguages();
        return ServerMappingSettings.createLanguageMappingSettings(availableLanguages);
    }

    private static List<Language> getAvailableLanguages() {
        // Sorting by ID keeps the order of the language mappings independent of the order in which
        // languages were registered.
        return Language.getRegisteredLanguages().stream()
            .sorted(Comparator.comparing(Language::getID))
            .toList();
    }

    private Collection<ServerMappingSettings> getFileTypeMappings() {
        Collection<String> availableFileTypes = getAvailableFileTypes();
        return ServerMappingSettings.createFileTypeMappingSettings(availableFileTypes, null);
    }

    private static Collection<String> getAvailableFileTypes() {
        // Only the names are passed on, sorted in natural String order, so case matters and "XML"
        // sorts before "css".
        return Stream.of(FileTypeManager.getInstance().getRegisteredFileTypes())
            .map(FileType::getName)
            .sorted()
            .collect(Collectors.toList());
    }

    @Override
    @NotNull
    protected JComponent createEditor() {
        // The same panel instance built in the constructor is returned on every call.
        return myPanel;
    }

    @NotNull
    public Project getProject() {
        return project;
    }
}
