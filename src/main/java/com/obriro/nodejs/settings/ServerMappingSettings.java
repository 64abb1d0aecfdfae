/*
 * One stored mapping of a server: by language id, by file type name or by file name patterns.
 * toServerMappings turns the stored form into the mappings a server definition checks files
 * against; entries whose language or file type is not registered are skipped. The serverId and
 * languageId parameters are the callers' form: no mapping keeps them, nothing reads them.
 */
package com.obriro.nodejs.settings;

import com.obriro.nodejs.server.ServerFileNamePatternMapping;
import com.obriro.nodejs.server.ServerFileTypeMapping;
import com.obriro.nodejs.server.ServerLanguageMapping;
import com.obriro.nodejs.server.ServerMapping;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileNameMatcher;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.WildcardFileNameMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry is meant to set one of its three fields. toServerMappings checks them in the order
 * language, file type, patterns, so an entry with both a language and a file type maps by language
 * only.
 */
@Getter
@Setter
public class ServerMappingSettings {
    @Nullable private String language;
    @Nullable private String fileType;
    /**
     * Null and empty are both treated as no patterns.
     */
    @Nullable private List<String> fileNamePatterns;

    @NotNull
    public static List<ServerMappingSettings> createLanguageMappingSettings(@NotNull Collection<Language> languages) {
        // One entry per language, keyed by its id, in the collection's order.
        List<ServerMappingSettings> result = new ArrayList<>();
        for (Language language : languages) {
            ServerMappingSettings settings = new ServerMappingSettings();
            settings.setLanguage(language.getID());
            result.add(settings);
        }
        return result;
    }

    @NotNull
    public static List<ServerMappingSettings> createFileTypeMappingSettings(@NotNull Collection<String> fileTypes,
                                                                            @Nullable String languageId) {
        List<ServerMappingSettings> result = new ArrayList<>();
        for (String fileType : fileTypes) {
            ServerMappingSettings settings = new ServerMappingSettings();
            // The name is stored unchecked; toServerMappings later drops it if no registered file
            // type has that name.
            settings.setFileType(fileType);
            result.add(settings);
        }
        return result;
    }

    /**
     * One mapping holding all the patterns, or none when there are no patterns.
     */
    @NotNull
    public static List<ServerMappingSettings> createFileNamePatternsMappingSettings(@NotNull List<String> patterns,
                                                                                    @Nullable String languageId) {
        if (patterns.isEmpty()) {
            return new ArrayList<>();
        }
        ServerMappingSettings settings = new ServerMappingSettings();
        settings.setFileNamePatterns(new ArrayList<>(patterns));
        // The patterns are copied, so later changes to the caller's list don't reach the entry.
        // The result is also mutable, unlike List.of alone.
        return new ArrayList<>(List.of(settings));
    }

    @NotNull
    public static List<ServerMapping> toServerMappings(@NotNull String serverId,
                                                       @Nullable List<ServerMappingSettings> mappingSettings) {
        List<ServerMapping> mappings = new ArrayList<>();
        // Null settings give an empty, mutable list.
        if (mappingSettings == null) {
            return mappings;
        }
        for (ServerMappingSettings settings : mappingSettings) {
            if (settings.getLanguage() != null) {
                // The id is looked up on each call, so an entry whose language is not registered
                // at that moment is skipped, not kept for later.
                Language language = Language.findLanguageByID(settings.getLanguage());
                if (language != null) {
                    mappings.add(new ServerLanguageMapping(language));
                }
            } else if (settings.getFileType() != null) {
                // File types are looked up by name through the FileTypeManager; an unknown name is
                // skipped the same way.
                FileType fileType = FileTypeManager.getInstance().findFileTypeByName(settings.getFileType());
                if (fileType != null) {
                    mappings.add(new ServerFileTypeMapping(fileType));
                }
            } else if (settings.getFileNamePatterns() != null && !settings.getFileNamePatterns().isEmpty()) {
                List<FileNameMatcher> matchers = new ArrayList<>();
                for (String pattern : settings.getFileNamePatterns()) {
                    // Each pattern, such as "*.spec.ts", becomes a wildcard matcher; all of one
                    // entry's patterns form a single mapping.
                    matchers.add(new WildcardFileNameMatcher(pattern));
                }
                mappings.add(new ServerFileNamePatternMapping(matchers));
            }
        }
        return mappings;
    }
}
