/*
 * Reads package.json text into the package name, the set of dependency names from every dependency
 * section, and the bin entries, and caches the result on each VirtualFile. getOrCreate hands the
 * text to doParseSafely, which turns empty text or any parse failure into an empty instance.
 * doParse walks the top-level object once: name goes to a string read, bin goes to parseBin, and
 * unknown keys that match a PackageJsonDependency constant go to readPackages, while all other
 * fields are skipped. Queries then answer from the stored name, set and map without parsing again.
 */
package com.obriro.nodejs.boilerplate.packagejson;

import com.google.gson.stream.JsonToken;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileCachedValue;
import com.intellij.openapi.vfs.VirtualFileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.io.JsonReaderEx;
import org.jetbrains.io.JsonUtil;

public final class PackageJsonData {
    private static final Logger LOG = Logger.getInstance(PackageJsonData.class);

    private static final String NAME = "name";
    private static final String VERSION = "version";
    private static final String DESCRIPTION = "description";
    private static final String JSNEXT_MAIN = "jsnext:main";
    private static final String ESNEXT = "esnext";
    private static final String MODULE = "module";
    private static final String TYPE = "type";
    private static final String ES2015 = "es2015";
    private static final String BROWSER = "browser";
    private static final String CDN = "cdn";
    private static final String JSDELIVR = "jsdelivr";
    private static final String MAIN = "main";
    private static final String WEB_TYPES = "web-types";
    private static final String CUSTOM_ELEMENTS = "customElements";
    private static final String IMPORTS = "imports";
    private static final String EXPORTS = "exports";
    private static final String BIN = "bin";
    private static final String WORKSPACES = "workspaces";
    private static final String TYPES_VERSIONS = "typesVersions";

    private static final Key<VirtualFileCachedValue<PackageJsonData>> CACHED_PACKAGE_JSON_DATA_KEY =
            Key.create("js.cached.package-json.data");
    /**
     * Top-level keys listed here or in ourCustomParsers are never treated as dependency sections.
     * Of these keys only name and bin are read, and the rest are skipped.
     */
    private static final List<String> ourParsers = List.of(NAME, MAIN, DESCRIPTION, VERSION, "types",
            "typings", TYPE, JSNEXT_MAIN, MODULE, ES2015, BROWSER, CDN, JSDELIVR,
            "tsconfig", CUSTOM_ELEMENTS);
    private static final List<String> ourCustomParsers = List.of(BIN, WORKSPACES, ESNEXT, TYPES_VERSIONS,
            WEB_TYPES, IMPORTS, EXPORTS);

    private final String name;
    /**
     * Union of names over all sections, so a package listed in both dependencies and
     * devDependencies appears once, and the section it came from is not kept.
     */
    private final Set<String> dependencyNames;
    /**
     * Maps bin names to paths; parseBin explains the entry under the null key.
     */
    private final Map<String, String> binMap;

    private PackageJsonData(Map<PackageJsonDependency, List<String>> dependencyNamesByType) {
        this(null, dependencyNamesByType, Collections.emptyMap());
    }

    private PackageJsonData(String name,
                            Map<PackageJsonDependency, List<String>> dependencyNamesByType,
                            Map<String, String> binMap) {
        this.name = name;
        this.dependencyNames = dependencyNamesByType
                .values()
                .stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
        this.binMap = binMap;
    }

    public boolean isDependencyOfAnyType(@NotNull String dependencyName) {
        return dependencyNames.contains(dependencyName);
    }

    @Nullable
    public String getBinPath(@NotNull String packageName) {
        // Example: with name foo and bin cli.js the map is {null: cli.js}, so getBinPath(foo)
        // gives cli.js. With bin {foo: bin/foo.js} the null key misses, and the lookup by foo
        // gives bin/foo.js. A null name never equals the non-null argument, so in that case only
        // the keyed lookup applies.
        var binPath = Objects.equals(name, packageName) ? binMap.get(null) : null;
        if (binPath == null) {
            binPath = binMap.get(packageName);
        }

        return binPath;
    }


    @NotNull
    public static PackageJsonData getOrCreate(@NotNull VirtualFile virtualFile) {
        // The value is stored on the file under CACHED_PACKAGE_JSON_DATA_KEY and computed by
        // doParseSafely, which returns an instance for every input.
        return VirtualFileUtil.getCachedValue(
                virtualFile,
                CACHED_PACKAGE_JSON_DATA_KEY,
                false,
                file -> true,
                PackageJsonData::doParseSafely
        );
    }

    @NotNull
    private static PackageJsonData doParseSafely(@NotNull VirtualFile virtualFile, @Nullable CharSequence charSequence) {
        // Null or empty text skips parsing. Any exception from doParse, including the IOException
        // for a top level that is not an object, is logged at debug level. Both cases yield data
        // with no name, no dependencies and no bin entries.
        if (!StringUtil.isEmpty(charSequence)) {
            try {
                return doParse(virtualFile, charSequence);
            } catch (Exception e) {
                LOG.debug("Failed to parse " + virtualFile.getPath(), e);
            }
        }

        return new PackageJsonData(Collections.emptyMap());
    }

    @NotNull
    private static PackageJsonData doParse(@NotNull VirtualFile virtualFile, @NotNull CharSequence charSequence) throws IOException {
        JsonReaderEx jsonReader = new JsonReaderEx(charSequence);
        // Lenient mode lets the reader accept input that strict JSON would reject.
        jsonReader.setLenient(true);

        if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
            throw new IOException("Top level element should be an object");
        }

        jsonReader.beginObject();
        String packageName = null;
        Map<String, String> binMap = new HashMap<>();
        EnumMap<PackageJsonDependency, List<String>> result = new EnumMap<>(PackageJsonDependency.class);
        while (jsonReader.hasNext()) {
            String fieldName = jsonReader.nextName();
            boolean containsInParsers = ourParsers.contains(fieldName);
            boolean containsInCustomParsers = ourCustomParsers.contains(fieldName);

            // The flags are checked first so that known keys never reach the dependency lookup.
            // When nextStringOrSkip gives no string, packageName stays null.
            if (containsInParsers && NAME.equals(fieldName)) {
                packageName = JsonUtil.nextStringOrSkip(jsonReader);
            } else if (containsInCustomParsers && BIN.equals(fieldName)) {
                // putAll merges, so a repeated bin key adds to the earlier entries. A repeated
                // dependency section below replaces its earlier list instead.
                binMap.putAll(parseBin(jsonReader));
            } else if (!containsInCustomParsers && !containsInParsers) {
                PackageJsonDependency dependencyByName = PackageJsonDependency.findDependencyByName(fieldName);
                if (dependencyByName != null) {
                    result.put(dependencyByName, readPackages(jsonReader, virtualFile, dependencyByName));
                } else {
                    jsonReader.skipValue();
                }
            } else {
                jsonReader.skipValue();
            }
        }

        jsonReader.endObject();
        return new PackageJsonData(packageName, result, binMap);
    }

    @NotNull
    private static List<String> readPackages(@NotNull JsonReaderEx jsonReader,
                                             @NotNull VirtualFile virtualFile,
                                             @NotNull PackageJsonDependency packageJsonDependency) {
        // A section that is not an object, such as an array of names, is logged at info level,
        // skipped and counted as empty.
        if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
            LOG.info("Failed to parse '" + packageJsonDependency + "' of " + virtualFile.getPath() + ": expected " +
                    JsonToken.BEGIN_OBJECT + ", actual " + jsonReader.peek());
            jsonReader.skipValue();
            return Collections.emptyList();
        }

        jsonReader.beginObject();
        List<String> result = new ArrayList<>();
        while (jsonReader.hasNext()) {
            String dependencyName = jsonReader.nextName();
            String versionRange = JsonUtil.nextStringOrSkip(jsonReader);
            // An entry is dropped when nextStringOrSkip returns no string for its value, so only
            // names with a version string are kept.
            if (dependencyName != null && versionRange != null) {
                result.add(dependencyName);
            }
        }

        jsonReader.endObject();
        return result;
    }

    private static Map<String, String> parseBin(@NotNull JsonReaderEx jsonReader) {
        // A plain string "bin" belongs to the package itself and is stored under the null key
        if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
            // For a non-string value the map holds null under the null key, which getBinPath
            // treats as no path.
            return Collections.singletonMap(null, JsonUtil.nextStringOrSkip(jsonReader));
        }

        jsonReader.beginObject();
        Map<String, String> binMap = new HashMap<>(1);
        while (jsonReader.hasNext()) {
            String binName = jsonReader.nextName();
            String binValue = JsonUtil.nextStringOrSkip(jsonReader);
            if (binName != null && binValue != null) {
                binMap.put(binName, binValue);
            }
        }

        jsonReader.endObject();
        return binMap;
    }

    /**
     * Returns the stored set itself, not a copy.
     */
    public Set<String> getDependencyNames() {
        return dependencyNames;
    }
}
