/*
 * Reads the bundled debug adapter template once, from the vscode-js-debug directory of the plug-in
 * jar: template.json holds the adapter settings and every other .json file there is one launch or
 * attach configuration, its file name being its id.
 */
package com.obriro.nodejs.dap.descriptors.templates;

import com.fasterxml.jackson.databind.JsonNode;
import com.obriro.nodejs.dap.DAPUtils;
import com.obriro.nodejs.dap.LaunchConfiguration;
import com.obriro.nodejs.settings.ServerMappingSettings;
import com.obriro.nodejs.templates.ServerTemplateManager;
import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A lazily made singleton: the JVM initializes Holder, and so runs the constructor, only on the
 * first getInstance call, and does so once even under concurrent calls.
 */
public final class DAPTemplateManager extends ServerTemplateManager<DAPTemplate> {
    private static final Logger LOGGER = LoggerFactory.getLogger(DAPTemplateManager.class);
    private static final String TEMPLATES_DIR = "vscode-js-debug";
    private static final String TEMPLATE_FILE_NAME = "template.json";

    private static final class Holder {
        private static final DAPTemplateManager INSTANCE = new DAPTemplateManager();
    }

    @NotNull
    public static DAPTemplateManager getInstance() {
        return Holder.INSTANCE;
    }

    private DAPTemplateManager() {
        // Passes the name of the directory the templates are read from to the base manager.
        super(TEMPLATES_DIR);
    }

    @Nullable
    @Override
    public DAPTemplate importServerTemplate(@NotNull VirtualFile templateDir) {
        final VirtualFile templateFile = templateDir.findChild(TEMPLATE_FILE_NAME);
        // A directory without template.json gives no template, even if it holds configuration
        // files.
        if (templateFile == null) {
            return null;
        }
        try {
            final JsonNode json = DAPUtils.objectMapper.readTree(VfsUtilCore.loadText(templateFile));

            final List<LaunchConfiguration> launchConfigurations = new ArrayList<>();
            final VirtualFile[] children = templateDir.getChildren();
            // Sorting by name keeps the configuration order stable across reads, for example
            // attach.json before launch.json.
            Arrays.sort(children, Comparator.comparing(VirtualFile::getName));
            for (VirtualFile child : children) {
                // Skips subdirectories, non-JSON files and template.json itself. Each remaining
                // file's whole text becomes one configuration, and its id keeps the .json
                // extension.
                if (!child.isDirectory() && child.getName().endsWith(".json") && !child.getName().equals(TEMPLATE_FILE_NAME)) {
                    launchConfigurations.add(new LaunchConfiguration(child.getName(), VfsUtilCore.loadText(child)));
                }
            }

            // Template language ids that match no registered language are dropped here. The kept
            // languages follow the registry's order, not the template's.
            final List<String> languageIds = texts(json, "languageMappings", "language");
            final List<Language> languages = Language.getRegisteredLanguages().stream()
                    .filter(language -> languageIds.contains(language.getID()))
                    .toList();

            // A missing id or name falls back to the directory name, url to null, other strings to
            // empty, the timeout to 0 and dev to false. installerConfiguration is kept as raw JSON
            // text.
            return new DAPTemplate(
                    json.path("id").asText(templateDir.getName()),
                    json.path("name").asText(templateDir.getName()),
                    json.path("url").asText(null),
                    json.path("programArgs").asText(""),
                    json.path("connectTimeout").asInt(0),
                    json.path("serverReadyPattern").asText(""),
                    json.path("attachAddress").asText(""),
                    json.path("attachPort").asText(""),
                    launchConfigurations,
                    new ArrayList<>(ServerMappingSettings.createLanguageMappingSettings(languages)),
                    new ArrayList<>(ServerMappingSettings.createFileTypeMappingSettings(texts(json, "fileTypeMappings", "fileType"), null)),
                    json.path("installerConfiguration").isMissingNode() ? null : json.path("installerConfiguration").toString(),
                    json.path("dev").asBoolean(false));
        } catch (IOException | RuntimeException e) {
            // A read or parse failure, or any runtime error while building, is logged and gives no
            // template instead of reaching the caller.
            LOGGER.warn("Cannot read the template in {}: {}", templateDir, e.getMessage());
            return null;
        }
    }

    @NotNull
    private static List<String> texts(@NotNull JsonNode json, @NotNull String arrayName, @NotNull String fieldName) {
        final List<String> texts = new ArrayList<>();
        // A missing array gives an empty list; an item without the field adds an empty string.
        json.path(arrayName).forEach(item -> texts.add(item.path(fieldName).asText()));
        return texts;
    }
}
