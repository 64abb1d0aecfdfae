/*
 * Builds the JSON launch configurations handed to a debug adapter: one opens a URL in a selected
 * browser, one runs Node's built-in test runner with the tsx loader, and one runs Jest. Each
 * generator fills a fresh DapParametersDto and passes it to dapParametersToJson, which serializes
 * it through the shared objectMapper; jsonToDapParameters reads such JSON back. Because the mapper
 * skips null fields, any property a generator leaves unset or sets to null is absent from the
 * output. Two small helpers return a file's language, looked up under read access, and its
 * filesystem path.
 */
package com.obriro.nodejs.dap;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obriro.nodejs.run.DapParametersDto;
import com.obriro.nodejs.test.jest.JestTestFilesPreloader;
import com.obriro.nodejs.test.jest.JestTestNamePattern;
import com.obriro.nodejs.test.jest.JestTestReporterResolver;
import com.obriro.nodejs.test.tsx.NodeTestReporterResolver;
import com.obriro.nodejs.test.tsx.TestRunFilterType;
import com.intellij.ide.browsers.BrowserFamily;
import com.intellij.ide.browsers.WebBrowser;
import com.intellij.ide.browsers.WebBrowserManager;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DAPUtils {

    /**
     * Configured once in the static initializer below and used for both writing and reading the
     * DTO; it is public, so other code can serialize with the same settings.
     */
    public static final ObjectMapper objectMapper;

    static {
        objectMapper = new ObjectMapper();
        // NON_NULL leaves out fields whose value is null, so unset DTO properties are not written
        // as null in the JSON.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    @Nullable
    public static Language getFileLanguage(@NotNull VirtualFile file, @NotNull Project project) {
        // Language lookup needs read access: if the caller already holds it the lookup runs
        // directly, otherwise it runs inside a read action that returns the computed value.
        if (ApplicationManager.getApplication().isReadAccessAllowed()) {
            return doGetFileLanguage(file, project);
        }
        else {
            return ReadAction.compute(() -> doGetFileLanguage(file, project));
        }
    }

    @Nullable
    private static Language doGetFileLanguage(@NotNull VirtualFile file, @NotNull Project project) {
        return LanguageUtil.getLanguageForPsi(project, file);
    }

    @NotNull
    public static String getFilePath(@NotNull VirtualFile file) {
        // Goes through the NIO path, so the string uses the platform's own separators.
        return file.toNioPath().toString();
    }

    @NotNull
    public static String dapParametersToJson(@NotNull DapParametersDto dapParameters) {
        try {
            return objectMapper.writeValueAsString(dapParameters);
        }
        catch (JsonProcessingException e) {
            // Jackson's checked exception is rethrown unchecked, with the original kept as the
            // cause.
            throw new RuntimeException(e);
        }
    }

    @NotNull
    public static DapParametersDto jsonToDapParameters(String json) {
        // A null string yields an empty DTO rather than an error; malformed JSON still fails
        // below.
        if (json == null) {
            return new DapParametersDto();
        }
        try {
            return objectMapper.readValue(json, DapParametersDto.class);
        }
        catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a browser launch config for url, using selectedBrowserId to choose the debugger type,
     * the executable and a per-browser profile folder.
     */
    @NotNull
    public static String generateDapParameters(String url, String selectedBrowserId) {
        var dapParams = new DapParametersDto();
        dapParams.setRequest("launch");
        dapParams.setName("Launch browser");
        dapParams.setWebRoot("${workspaceFolder}");
        dapParams.setUrl(url);

        // If no browser matches the id, only request, name, webRoot and url are set, so the JSON
        // has no type, executable or user data directory.
        WebBrowser selectedBrowser = WebBrowserManager.getInstance().findBrowserById(selectedBrowserId);
        if (selectedBrowser != null) {
            // Only Chrome-family browsers get a debugger type and executable; isEdge picks the
            // msedge type within that family, and other families still get a user data directory
            // below.
            if (selectedBrowser.getFamily().equals(BrowserFamily.CHROME)) {
                if (WebBrowserManager.isEdge(selectedBrowser)) {
                    dapParams.setType("pwa-msedge");
                }
                else {
                    dapParams.setType("pwa-chrome");
                }
                String browserPath = selectedBrowser.getPath();
                if (browserPath != null) {
                    try {
                        Path pathToBrowser = Paths.get(browserPath);
                        // The executable is set only when the path names an existing regular file;
                        // otherwise the property stays unset and is omitted from the JSON.
                        if (Files.isRegularFile(pathToBrowser)) {
                            dapParams.setRuntimeExecutable(browserPath);
                        }
                    }
                    catch(InvalidPathException e) {
                        // A path string that cannot be parsed leaves the executable null, which
                        // the mapper omits.
                        dapParams.setRuntimeExecutable(null);
                    }
                    // When the path contains this browser's name, runtimeArgs switch off several
                    // of its own features and pass the url as the final argument.
                    if (browserPath.contains("SberBrowser")) {
                        dapParams.setRuntimeArgs(new String[]{
                                "--disable-features=SberSync,SberAuth,SberWhatsNew,SberSyncEnableParam", url
                        });
                    }
                }
            }

            // Separate user data directory per browser family and id
            Path browserDataDir = PathManager.getConfigDir().resolve(String.format("%s-user-data-%.5s", selectedBrowser.getFamily().getName(), selectedBrowser.getId()));
            // The format keeps only the first five characters of the id, so an id abcdef12 gives a
            // folder name ending in -user-data-abcde under the IDE config directory.
            dapParams.setUserDataDir(browserDataDir.toString());
        }

        return dapParametersToJson(dapParams);
    }

    /** Emits a launch config that spawns Node's built-in test runner with the {@code tsx} loader
     *  ({@code --import=tsx}). The reporter argument is emitted only when the reporter resolves. */
    @NotNull
    public static String generateTestRunDapParameters(@Nullable String testScope,
                                                     @Nullable TestRunFilterType filterType,
                                                     @Nullable String testName) {
        var dapParams = new DapParametersDto();
        dapParams.setType("pwa-node");
        dapParams.setRequest("launch");
        dapParams.setName("Run TSX test");
        dapParams.setRuntimeExecutable("node");

        // Node flags and the loader go in runtimeArgs (before the test command).
        var runtimeArgs = new ArrayList<>(List.of("--import=tsx"));
        // With no --test-reporter flag, Node uses its own default reporter.
        Path reporter = NodeTestReporterResolver.resolveReporter();
        if (reporter != null) {
            runtimeArgs.add("--test-reporter=" + reporter);
        }

        // Test command + scope and name pattern go in args (after "node").
        List<String> args = new ArrayList<>();
        args.add("--test");
        // Only TEST and SUITE add a name filter. For example, TEST with scope src/a.test.ts gives
        // args --test, --test-name-pattern=<escaped name>, src/a.test.ts.
        if (filterType == TestRunFilterType.TEST || filterType == TestRunFilterType.SUITE) {
            args.add("--test-name-pattern=" + JestTestNamePattern.escapeRegex(testName));
        }
        // A null, empty or whitespace-only scope is dropped, so node --test is given no path.
        if (testScope != null && !testScope.trim().isEmpty()) {
            args.add(testScope);
        }

        dapParams.setRuntimeArgs(runtimeArgs.toArray(String[]::new));
        dapParams.setArgs(args.toArray(new String[0]));
        // Stepping skips Node internals, and source maps are resolved for every file except those
        // under node_modules.
        dapParams.setSkipFiles(new String[]{"<node_internals>/**"});
        dapParams.setResolveSourceMapLocations(new String[]{"**", "!**/node_modules/**"});
        dapParams.setConsole("internalConsole");
        dapParams.setOutputCapture("std");
        dapParams.setSourceMaps(true);
        dapParams.setCwd("${workspaceFolder}");

        return dapParametersToJson(dapParams);
    }

    /** Emits a launch config spawning {@code node_modules/.bin/jest} via
     *  {@code pwa-node}, scoped by {@link TestRunFilterType}. Always runs {@code --runInBand}.
     *  A {@code null} reporter leaves jest with its default reporters. */
    @NotNull
    public static String generateJestRunDapParameters(@Nullable String resolvedTestScope,
                                                     @Nullable TestRunFilterType filterType,
                                                     @Nullable String testName,
                                                     @Nullable Path testListFile) {
        // Resolves the reporter at call time and delegates; the five-argument overload lets
        // callers pass a reporter directly.
        return generateJestRunDapParameters(
                resolvedTestScope,
                filterType,
                testName,
                testListFile,
                JestTestReporterResolver.resolveReporter()
        );
    }

    /**
     * Unlike the tsx variant, this sets no runtimeArgs: node runs the jest script given as the
     * first program argument.
     */
    @NotNull
    public static String generateJestRunDapParameters(@Nullable String resolvedTestScope,
                                                     @Nullable TestRunFilterType filterType,
                                                     @Nullable String testName,
                                                     @Nullable Path testListFile,
                                                     @Nullable Path reporter) {
        var dapParams = new DapParametersDto();
        dapParams.setType("pwa-node");
        dapParams.setRequest("launch");
        dapParams.setName("Run Jest test");
        dapParams.setRuntimeExecutable("node");

        List<String> args = new ArrayList<>();
        // Relative path, resolved against the cwd set below to the workspace folder, so the
        // project's locally installed jest is run.
        args.add("node_modules/.bin/jest");

        // DIRECTORY passes the scope as a positional pattern, and a null scope adds nothing;
        // TEST_FILE uses --testPathPatterns; TEST and SUITE add the same pattern plus -t with the
        // escaped name. A null or any other filter type adds no scope arguments.
        if (filterType == TestRunFilterType.DIRECTORY && resolvedTestScope != null) {
            args.add(resolvedTestScope);
        } else if (filterType == TestRunFilterType.TEST_FILE) {
            args.add("--testPathPatterns=" + resolvedTestScope);
        } else if (filterType == TestRunFilterType.TEST || filterType == TestRunFilterType.SUITE) {
            args.add("--testPathPatterns=" + resolvedTestScope);
            args.add("-t");
            args.add(JestTestNamePattern.escapeRegex(testName));
        }

        // --testLocationInResults asks jest to include each test's location in its results;
        // --no-verbose turns off per-test verbose output.
        args.add("--testLocationInResults");
        args.add("--no-verbose");
        args.add("--runInBand");
        if (reporter != null) {
            args.add("--reporters=" + reporter);
        }

        dapParams.setArgs(args.toArray(new String[0]));
        // Same stepping and source-map settings as the tsx test config.
        dapParams.setSkipFiles(new String[]{"<node_internals>/**"});
        dapParams.setResolveSourceMapLocations(new String[]{"**", "!**/node_modules/**"});
        dapParams.setConsole("internalConsole");
        dapParams.setOutputCapture("std");
        dapParams.setSourceMaps(true);
        dapParams.setCwd("${workspaceFolder}");
        // The absolute path is exported so the list file is found whatever directory the debuggee
        // resolves paths against.
        if (testListFile != null) {
            dapParams.setEnv(Map.of(
                    JestTestFilesPreloader.TEST_LIST_ENV,
                    testListFile.toAbsolutePath().toString()
            ));
        }

        return dapParametersToJson(dapParams);
    }

    private DAPUtils() {
        // Throwing also blocks instantiation through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
