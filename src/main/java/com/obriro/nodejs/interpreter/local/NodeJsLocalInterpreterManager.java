/*
 * Keeps the application-wide set of local Node.js interpreters, saves their paths and cached
 * versions to XML, and resolves interpreter references to concrete interpreters. loadState and
 * initInterpreters merge stored paths with detected ones, sort them by version and publish an
 * immutable set plus a map keyed by presentable name. Version lookups read versionCache; on a miss
 * they start one FutureTask per path on a sequential pool, tracked in runningFetches until
 * processVersion stores the result. The switchesOutside counter, bumped on every application
 * activation, makes versions of wrapper-switching interpreters stale and clears the .nvmrc cache.
 * resolveReference tries a project's node version file through the nvm versions directory first,
 * then falls back to lookup by name or absolute path.
 */
package com.obriro.nodejs.interpreter.local;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.internal.CancellationSupport;
import com.obriro.nodejs.internal.VirtualFileCache;
import com.obriro.nodejs.interpreter.InterpreterWithVersion;
import com.obriro.nodejs.interpreter.TimestampedSemVer;
import com.obriro.nodejs.utils.LaunchUtils;
import com.obriro.nodejs.utils.NodePlatformUtils;
import com.obriro.nodejs.utils.NodeUtil;
import com.google.common.collect.ImmutableSet;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationActivationListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.OSAgnosticPathUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFrame;
import com.intellij.util.ArrayUtil;
import com.intellij.util.NullableConsumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.concurrency.SequentialTaskExecutor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.text.SemVer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Application service persisted to nodejs.xml with roaming disabled; the stored element is
 * whatever getState builds and loadState reads back.
 */
@State(
        name = "NodeJsLocalInterpreterManager",
        storages = {@Storage(value = "nodejs.xml", roamingType = RoamingType.DISABLED)},
        category = SettingsCategory.TOOLS,
        exportable = true,
        presentableName = NodeJsLocalInterpreterManager.PresentableNameGetter.class
)
public class NodeJsLocalInterpreterManager implements PersistentStateComponent<Element>, Disposable {
    private static final Logger LOG = Logger.getInstance(NodeJsLocalInterpreterManager.class);

    // These names describe the saved XML: a local-interpreters root with one local-interpreter
    // child per interpreter, holding a path attribute and an optional version-cache child with
    // version and last-modified attributes.
    private static final String LOCAL_INTERPRETERS_TAG_NAME = "local-interpreters";
    private static final String LOCAL_INTERPRETER_TAG_NAME = "local-interpreter";
    private static final String PATH_ATTR_NAME = "path";
    private static final String VERSION_CACHE_TAG_NAME = "version-cache";
    private static final String VERSION_ATTR_NAME = "version";
    private static final String VERSION_LAST_MODIFIED_ATTR_NAME = "last-modified";

    // The executor runs one task at a time in submission order, so at most one interpreter process
    // is launched at once. fetchVersion relies on this ordering to block safely on a fetch task
    // that was queued before it.
    private final ExecutorService interpreterPool =
            SequentialTaskExecutor.createSequentialApplicationPoolExecutor("NodeJsLocalInterpreter Pool");
    // Keyed by system-independent path. Each entry holds the version (null when the fetch yielded
    // none), the file's last-modified time when it was stored, whether it came from XML, and the
    // switchesOutside value at that moment.
    private final ConcurrentMap<String, TimestampedSemVer> versionCache = new ConcurrentHashMap<>();
    // Holds at most one pending fetch per system-independent path, so concurrent callers share a
    // single process run; processVersion removes the entry when the task ends, whether it
    // succeeded or failed.
    private final ConcurrentMap<String, Future<SemVer>> runningFetches = new ConcurrentHashMap<>();

    // Absolute paths found by detection. They are computed lazily, and detection runs again on
    // each call while the set is empty.
    private Set<String> detectedInterpreterPaths;
    // Stays null until loadState or initInterpreters runs. It is only ever replaced wholesale,
    // never mutated, which is why readers can use the volatile field without locking.
    private volatile Set<NodeJsLocalInterpreter> interpreters;
    // Maps presentable name to interpreter and is rebuilt together with interpreters in
    // doSetInterpreter.
    private volatile Map<String, NodeJsLocalInterpreter> interpreterByRefName = Collections.emptyMap();

    // Counts application activations. Cached versions record the value current when they were
    // stored, and a mismatch marks wrapper-switching interpreters as stale.
    private final AtomicInteger switchesOutside = new AtomicInteger(0);

    // Caches, per version file, the interpreter resolved from its text (possibly null) together
    // with that text, so the file is not re-resolved on each reference. Resolution starts at alias
    // depth 0.
    private final VirtualFileCache<Pair<NodeJsLocalInterpreter, String>> nvmRcResolverCache =
            new VirtualFileCache<>(".nvmrc resolve") {
                @Override
                protected Pair<NodeJsLocalInterpreter, String> produceValue(@NotNull VirtualFile virtualFile, @NotNull String loadedText) {
                    return Pair.create(resolveNvmRcInterpreter(loadedText, 0), loadedText);
                }
            };

    @NotNull
    public static NodeJsLocalInterpreterManager getInstance() {
        return ApplicationManager.getApplication().getService(NodeJsLocalInterpreterManager.class);
    }

    // The connection is tied to this disposable, so the activation subscription ends when the
    // service is disposed.
    public NodeJsLocalInterpreterManager() {
        MessageBusConnection connection = ApplicationManager.getApplication().getMessageBus().connect(this);
        connection.subscribe(ApplicationActivationListener.TOPIC, new ApplicationActivationListener() {
            @Override
            public void applicationActivated(@NotNull IdeFrame ideFrame) {
                // Activation may mean the user changed versions outside the IDE. Bumping the
                // counter lets getCachedVersion evict wrapper versions, and clearing the cache
                // forces .nvmrc files to be resolved again.
                switchesOutside.incrementAndGet();
                nvmRcResolverCache.cleanCache();
            }
        });
    }

    @Override
    public void dispose() {
        try {
            CancellationSupport.shutdown(interpreterPool);
            nvmRcResolverCache.cleanCache();
            versionCache.clear();
            interpreterByRefName = null;
            if (interpreters != null) {
                interpreters = null;
            }
            if (!runningFetches.isEmpty()) {
                for (Future<SemVer> verFuture : runningFetches.values()) {
                    CancellationSupport.cancel(verFuture);
                }
                runningFetches.clear();
            }
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    public void loadState(@NotNull Element element) {
        List<Element> children = element.getChildren(LOCAL_INTERPRETER_TAG_NAME);
        Set<NodeJsLocalInterpreter> interpreters = new HashSet<>();
        for (Element childEl : children) {
            String attributeValue = childEl.getAttributeValue(PATH_ATTR_NAME);
            if (attributeValue != null) {
                String systemDependentName = FileUtil.toSystemDependentName(attributeValue);
                File file = new File(systemDependentName);
                if (file.exists()) {
                    TimestampedSemVer versionCache = parseVersionCache(childEl);
                    // The key is converted back to system-independent form so that it matches the
                    // keys getCachedVersion and processVersion use.
                    if (versionCache != null) this.versionCache.putIfAbsent(FileUtil.toSystemIndependentName(systemDependentName), versionCache);
                    interpreters.add(new NodeJsLocalInterpreter(systemDependentName));
                }
            }
        }
        initInterpreters(interpreters);
    }

    @Nullable
    @Override
    public Element getState() {
        if (interpreters == null) return null;
        Element localInterpretersEl = new Element(LOCAL_INTERPRETERS_TAG_NAME);
        for (NodeJsLocalInterpreter nodeJsLocalInterpreter : interpreters) {
            Element localInterpreterEl = new Element(LOCAL_INTERPRETER_TAG_NAME);
            localInterpreterEl.setAttribute(PATH_ATTR_NAME, nodeJsLocalInterpreter.getInterpreterSystemIndependentPath());
            addVersionCacheElementIfNeeded(localInterpreterEl, nodeJsLocalInterpreter.getInterpreterSystemIndependentPath());
            localInterpretersEl.addContent(localInterpreterEl);
        }
        return localInterpretersEl;
    }

    // Lazily runs detection when the set is null or empty. That can launch interpreter processes
    // and block the caller, because sorting waits for version fetches.
    public Collection<NodeJsLocalInterpreter> getInterpreters() {
        if (ContainerUtil.isEmpty(this.interpreters)) {
            initInterpreters();
        }
        return interpreters;
    }

    // Merges the current set with detected paths again and republishes the sorted result.
    public void initInterpreters() {
        initInterpreters(interpreters);
    }

    @Nullable
    public NodeJsLocalInterpreter detectMostRelevant(@NotNull String interpreterName) {
        return findInterpreterByName(interpreterName);
    }

    // Answers true as soon as one known interpreter is valid. Otherwise it falls back to
    // detection, which may run here.
    public boolean hasValidInterpreters() {
        for (NodeJsLocalInterpreter nodeJsLocalInterpreter : ContainerUtil.notNullize(interpreters)) {
            if (nodeJsLocalInterpreter.isValid()) {
                return true;
            }
        }
        return !initDetectedInterpreterPaths().isEmpty();
    }

    @Nullable
    public Ref<SemVer> getCachedVersion(@NotNull NodeJsLocalInterpreter nodeJsLocalInterpreter) {
        String interpreterSystemIndependentPath = nodeJsLocalInterpreter.getInterpreterSystemIndependentPath();
        TimestampedSemVer timestampedSemVer = versionCache.get(interpreterSystemIndependentPath);
        if (timestampedSemVer == null) {
            Future<SemVer> fetchVersionFuture = getOrCreateFetchVersion(nodeJsLocalInterpreter);
            SemVer semVer = getVersionFromFuture(fetchVersionFuture);
            if (semVer == null) return null;
            timestampedSemVer = versionCache.get(interpreterSystemIndependentPath);
            if (timestampedSemVer == null) return null;
        }
        long lastModified = new File(interpreterSystemIndependentPath).lastModified();
        // Because && binds tighter than ||, the entry is stale if the file's timestamp changed, or
        // if a wrapper-switching interpreter was cached before the latest activation. For example,
        // entries loaded from XML carry count 0, so after the first activation (count 1) they are
        // stale for such interpreters.
        if (lastModified != timestampedSemVer.lastModified() ||
                timestampedSemVer.switchesOutside() != switchesOutside.get() &&
                        nodeJsLocalInterpreter.isWrapperSwitchingVersionsInside()) {
            versionCache.remove(interpreterSystemIndependentPath);
            return null;
        }
        // A stored entry with no version starts a background refetch but still returns the empty
        // version this time. The refetch replaces the entry with one not marked as loaded from
        // XML, so this happens only once.
        if (timestampedSemVer.semVer() == null && timestampedSemVer.loadedFromXml()) {
            fetchVersion(nodeJsLocalInterpreter, null);
        }
        return Ref.create(timestampedSemVer.semVer());
    }

    // The consumer lambda is queued on the same sequential pool after any fetch task for this
    // path, so its blocking get waits for a task that runs first. The consumer receives null when
    // the fetch fails or yields no version.
    public void fetchVersion(@NotNull NodeJsLocalInterpreter nodeJsLocalInterpreter, @Nullable NullableConsumer<? super SemVer> nullableConsumer) {
        Future<SemVer> fetchVersionFuture = getOrCreateFetchVersion(nodeJsLocalInterpreter);
        interpreterPool.execute(() -> {
            SemVer semVer = getVersionFromFuture(fetchVersionFuture);
            if (nullableConsumer != null) {
                nullableConsumer.consume(semVer);
            }
        });
    }

    @Nullable
    public NodeLocalInterpreterResolveResult resolveReference(@Nullable Project project, @NotNull String interpreterName) {
        NodeLocalInterpreterResolveResult resolveResult;
        if (NodeJsLocalInterpreterUtil.isNodeFromPathRef(interpreterName) && ((resolveResult = resolveFromNodeVersionFile(project)) != null) && resolveResult.getInterpreter() != null) {
            return resolveResult;
        }
        return new NodeLocalInterpreterResolveResult(findByReferenceName(interpreterName));
    }

    // Existing interpreters are kept. Detected paths not already present, compared by
    // system-dependent path, are added as new interpreters. Sorting calls getCachedVersion for
    // each interpreter, so uncached ones are fetched one after another while this method waits.
    private void initInterpreters(Set<NodeJsLocalInterpreter> existInterpreters) {
        Set<String> detectedInterpreters = new HashSet<>(initDetectedInterpreterPaths());
        List<NodeJsLocalInterpreter> interpreters = new ArrayList<>(ContainerUtil.notNullize(existInterpreters));
        for (NodeJsLocalInterpreter nodeJsLocalInterpreter : interpreters) {
            detectedInterpreters.remove(nodeJsLocalInterpreter.getInterpreterSystemDependentPath());
        }
        for (String detectedInterpreter : detectedInterpreters) {
            interpreters.add(new NodeJsLocalInterpreter(detectedInterpreter));
        }
        doSetInterpreter(sortInterpreters(interpreters));
    }

    // A task is built on every call but submitted only when putIfAbsent installs it; otherwise the
    // already running future is returned and the new task is never run. Electron apps are not
    // launched, so their version is cached as null. processVersion runs on both success and
    // failure so the cache is filled and runningFetches cleared, and the rethrow surfaces as
    // ExecutionException in get.
    @NotNull
    private Future<SemVer> getOrCreateFetchVersion(@NotNull NodeJsLocalInterpreter nodeJsLocalInterpreter) {
        String interpreterSystemDependentPath = nodeJsLocalInterpreter.getInterpreterSystemDependentPath();
        String interpreterSystemIndependentPath = nodeJsLocalInterpreter.getInterpreterSystemIndependentPath();
        FutureTask<SemVer> createVersionTask = new FutureTask<>(() -> {
            SemVer fetchedVersion = null;
            File interpreterSystemDependentFile = new File(interpreterSystemDependentPath);
            try {
                if (!isElectronApp(interpreterSystemIndependentPath, interpreterSystemDependentFile)) {
                    fetchedVersion = doFetchVersion(interpreterSystemDependentFile);
                }
                processVersion(fetchedVersion, interpreterSystemDependentFile, interpreterSystemIndependentPath);
                return fetchedVersion;
            } catch (Throwable th) {
                LOG.warn("Failed to fetch version for " + interpreterSystemDependentPath, th);
                processVersion(fetchedVersion, interpreterSystemDependentFile, interpreterSystemIndependentPath);
                throw th;
            }
        });
        Future<SemVer> currentVal = runningFetches.putIfAbsent(interpreterSystemIndependentPath, createVersionTask);
        if (currentVal != null) return currentVal;
        interpreterPool.execute(createVersionTask);
        return createVersionTask;
    }

    @Nullable
    private SemVer getVersionFromFuture(Future<SemVer> fetchVersionFuture) {
        try {
            return fetchVersionFuture.get();
        } catch (InterruptedException e) {
            LOG.warn("Fetch interrupted", e);
        } catch (ExecutionException e) {
            LOG.warn("Fetch failed", e);
        }
        return null;
    }

    // The timestamp is read when the fetch ends, and the current switch count is stored with it;
    // getCachedVersion compares against both values.
    private void processVersion(SemVer fetchedVersion, File interpreterSystemDependentFile, String interpreterSystemIndependentPath) {
        versionCache.put(interpreterSystemIndependentPath, new TimestampedSemVer(fetchedVersion,
                interpreterSystemDependentFile.lastModified(), false, switchesOutside.get()));
        runningFetches.remove(interpreterSystemIndependentPath);
    }

    // Two checks. First, an executable directly inside Contents/MacOS counts as an app:
    // "/A.app/Contents/MacOS/A" has no slash after the marker, so it is true, while
    // "/x/Contents/MacOS/bin/node" is false. Second, a sibling resources directory holding
    // electron.asar or app.asar also counts.
    private boolean isElectronApp(@NotNull String interpreterPath, @NotNull File file) {
        int macosIndex = interpreterPath.lastIndexOf("/Contents/MacOS/");
        if (macosIndex >= 0 && interpreterPath.indexOf('/', macosIndex + "/Contents/MacOS/".length()) == -1) {
            return true;
        }

        File parentFile = file.getParentFile();
        if (parentFile == null) {
            return false;
        }
        File resourcesDir = new File(parentFile, "resources");
        if (resourcesDir.isDirectory()) {
            return new File(resourcesDir, "electron.asar").isFile() || new File(resourcesDir, "app.asar").isFile();
        } else {
            return false;
        }
    }

    @Nullable
    private SemVer doFetchVersion(@NotNull File file) {
        if (!file.exists()) {
            LOG.warn("No version for non-existent file " + file.getAbsolutePath());
            return null;
        }

        GeneralCommandLine generalCommandLine = new GeneralCommandLine();
        generalCommandLine.setWorkDirectory(NodePlatformUtils.getWorkingDirectory());
        generalCommandLine.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE);
        generalCommandLine.withCharset(StandardCharsets.UTF_8);
        generalCommandLine.setExePath(file.getAbsolutePath());
        generalCommandLine.addParameter("--version");
        try {
            return getVersion(generalCommandLine);
        } catch (com.intellij.execution.ExecutionException e) {
            LOG.warn("Cannot fetch version (" + generalCommandLine.getCommandLineString() + ")", e);
            return null;
        }
    }

    private SemVer getVersion(GeneralCommandLine generalCommandLine) throws com.intellij.execution.ExecutionException {
        // A timed-out run, a non-zero exit code, or output that is not exactly one line all give
        // null and a log entry instead of an exception.
        ProcessOutput output = LaunchUtils.execute(generalCommandLine, 5000);

        if (output.isTimeout()) {
            LOG.warn("Cannot fetch version: timed out (" + generalCommandLine.getCommandLineString() + ")");
            return null;
        }

        if (output.getExitCode() != 0) {
            LOG.warn("Cannot fetch version: non-zero exit code " + output.getExitCode() + " (" +
                    generalCommandLine.getCommandLineString() + "), stdout: " + output.getStdout() +
                    ", stderr: " + output.getStderr());
            return null;
        }

        // Empty lines are excluded, so a single line such as "v18.17.0" is accepted and parses to
        // 18.17.0, while multi-line output is rejected.
        List<String> stdoutLines = output.getStdoutLines(true);
        if (stdoutLines.size() != 1) {
            LOG.warn("Cannot parse version: expected single line, actual lines " + stdoutLines + " (" +
                    generalCommandLine.getCommandLineString() + ")");
            return null;
        }

        SemVer semVer = parseSemVer(stdoutLines.getFirst());
        if (semVer == null) {
            LOG.warn("Cannot parse version from '" + stdoutLines.getFirst() + "' (" +
                    generalCommandLine.getCommandLineString() + ")");
        }
        return semVer;
    }

    @Nullable
    private SemVer parseSemVer(@NotNull String text) {
        return SemVer.parseFromText(StringUtil.trimStart(text, "v"));
    }


    // last-modified is always written, while version is written only when one is known.
    // parseVersionCache reads both back on the next load.
    private void addVersionCacheElementIfNeeded(@NotNull Element element, @NotNull String path) {
        TimestampedSemVer timestampedSemVer = versionCache.get(path);
        if (timestampedSemVer == null) return;
        SemVer semVer = timestampedSemVer.semVer();
        Element versionElement = new Element(VERSION_CACHE_TAG_NAME);
        if (semVer != null) {
            versionElement.setAttribute(VERSION_ATTR_NAME, semVer.getRawVersion());
        }
        versionElement.setAttribute(VERSION_LAST_MODIFIED_ATTR_NAME, String.valueOf(timestampedSemVer.lastModified()));
        element.addContent(versionElement);
    }

    @NotNull
    private Set<String> initDetectedInterpreterPaths() {
        if (ContainerUtil.isEmpty(this.detectedInterpreterPaths)) {
            List<File> detectedFiles = NodeJsLocalInterpreterUtil.detectAllLocalInterpreters();

            this.detectedInterpreterPaths = new HashSet<>(detectedFiles.size());
            for (File detectedFile : detectedFiles) {
                this.detectedInterpreterPaths.add(detectedFile.getAbsolutePath());
            }
        }
        return this.detectedInterpreterPaths;
    }

    @Nullable
    private TimestampedSemVer parseVersionCache(@NotNull Element element) {
        Element child = element.getChild(VERSION_CACHE_TAG_NAME);
        if (child == null) {
            return null;
        }
        long lastModified = StringUtil.parseLong(child.getAttributeValue(VERSION_LAST_MODIFIED_ATTR_NAME), -1L);
        if (lastModified >= 0) {
            return new TimestampedSemVer(SemVer.parseFromText(StringUtil.notNullize(child.getAttributeValue(VERSION_ATTR_NAME))),
                    lastModified, true, 0);
        }

        return null;
    }

    @NotNull
    private List<NodeJsLocalInterpreter> sortInterpreters(@NotNull List<? extends NodeJsLocalInterpreter> interpreters) {
        List<InterpreterWithVersion> withVersions = new ArrayList<>(interpreters.size());
        for (NodeJsLocalInterpreter nodeJsLocalInterpreter : interpreters) {
            SemVer version = Ref.deref(getCachedVersion(nodeJsLocalInterpreter));
            if (version == null) {
                version = guessVersionByPath(nodeJsLocalInterpreter);
            }
            withVersions.add(new InterpreterWithVersion(nodeJsLocalInterpreter, version));
        }
        Collections.sort(withVersions);

        List<NodeJsLocalInterpreter> result = new ArrayList<>(interpreters.size());
        for (InterpreterWithVersion interpreterWithVersion : withVersions) {
            result.add(interpreterWithVersion.getInterpreter());
        }
        return result;
    }

    @Nullable
    private SemVer guessVersionByPath(@NotNull NodeJsLocalInterpreter interpreter) {
        String interpreterSystemIndependentPath = interpreter.getInterpreterSystemIndependentPath();
        int slashLastIndex = interpreterSystemIndependentPath.lastIndexOf('/');
        if (slashLastIndex <= 0) return null;
        int slashLastIndexPrev = interpreterSystemIndependentPath.lastIndexOf('/', slashLastIndex - 1);
        if (slashLastIndexPrev <= 0) return null;
        int slashLastIndexPrevPrev = interpreterSystemIndependentPath.lastIndexOf('/', slashLastIndexPrev - 1);
        if (slashLastIndexPrevPrev <= 0) return null;
        return parseSemVer(interpreterSystemIndependentPath.substring(slashLastIndexPrevPrev + 1, slashLastIndexPrev));
    }

    // ImmutableSet keeps insertion order, so the sorted order survives in the published set.
    private void doSetInterpreter(@NotNull Collection<NodeJsLocalInterpreter> interpreters) {
        this.interpreters = ImmutableSet.copyOf(interpreters);
        this.interpreterByRefName = calcInterpreterByRefNameMap(interpreters);
    }

    @NotNull
    private Map<String, NodeJsLocalInterpreter> calcInterpreterByRefNameMap(@NotNull Collection<NodeJsLocalInterpreter> interpreters) {
        return ContainerUtil.newMapFromValues(interpreters.iterator(), NodeJsLocalInterpreter::getPresentableName);
    }

    @Nullable
    private NodeJsLocalInterpreter findByReferenceName(@NotNull String interpreterName) {
        if (!NodeJsLocalInterpreterUtil.isNodeFromPathRef(interpreterName)) {
            if (StringUtil.isEmptyOrSpaces(interpreterName) || !OSAgnosticPathUtil.isAbsolute(interpreterName)) {
                return null;
            }
            return findInterpreterByName(interpreterName);
        } else {
            return detectMostRelevant(interpreterName);
        }
    }

    @Nullable
    private NodeLocalInterpreterResolveResult resolveFromNodeVersionFile(@Nullable Project project) {
        VirtualFile versionFile;
        if (!SystemInfo.isWindows && (versionFile = NodeUtil.findNodeVersionFile(project)) != null && versionFile.isValid() && !versionFile.isDirectory()) {
            Pair<NodeJsLocalInterpreter, String> value = nvmRcResolverCache.getValue(versionFile);
            if (value != null) {
                return new NodeLocalInterpreterResolveResult(value.first, versionFile.getName(), value.second);
            }
        }
        return null;
    }

    @Nullable
    private NodeJsLocalInterpreter findInterpreterByName(@NotNull String interpreterName) {
        if (ContainerUtil.isEmpty(this.interpreters)) {
            initInterpreters();
        }
        if (SystemInfo.isWindows && !interpreterName.endsWith(".exe")) {
            interpreterName += ".exe";
        }
        if (!ContainerUtil.isEmpty(interpreterByRefName)) {
            for (Map.Entry<String, NodeJsLocalInterpreter> entry : interpreterByRefName.entrySet()) {
                if (OSAgnosticPathUtil.isAbsolute(interpreterName) && entry.getValue().getInterpreterSystemIndependentPath().equals(FileUtil.toSystemIndependentName(interpreterName))) {
                    return entry.getValue();
                }
            }
        }
        String systemDependentName = FileUtil.toSystemDependentName(interpreterName);
        File interpreterFile = NodeJsLocalInterpreterUtil.findInterpreterByName(systemDependentName);
        if (interpreterFile != null) {
            String interpreterAbsolutePath = interpreterFile.getAbsolutePath();
            // The utility's result is looked up in the map by absolute path; otherwise a new
            // interpreter is created for that path.
            NodeJsLocalInterpreter interpreter = interpreterByRefName.get(interpreterAbsolutePath);
            return Objects.requireNonNullElseGet(interpreter, () -> new NodeJsLocalInterpreter(interpreterAbsolutePath));

        }
        if (new File(systemDependentName).exists()) {
            return new NodeJsLocalInterpreter(systemDependentName);
        }

        return null;
    }

    @Nullable
    private static NodeJsLocalInterpreter resolveNvmRcInterpreter(@NotNull CharSequence loadedText, int depth) {
        if (depth > 3) {
            return null;
        }
        String loadedTrimmedText = loadedText.toString().trim();
        String loadedTextNoPrefix = StringUtil.trimStart(loadedTrimmedText, "v");
        SemVer semVer = SemVer.parseFromText(loadedTextNoPrefix);

        File nvmVersionsDir = NodeJsLocalInterpreterUtil.findNvmVersionsNodeDir();

        if (nvmVersionsDir == null) {
            return null;
        }
        if (semVer != null) {
            // An exact version needs a "v"-prefixed directory containing bin/node. If that file is
            // missing, the result is null with no fallback to nearby versions.
            File nodeFile = nvmVersionsDir.toPath().resolve("v" + semVer.getRawVersion())
                    .resolve("bin")
                    .resolve("node").toFile();
            if (nodeFile.isFile()) {
                return new NodeJsLocalInterpreter(nodeFile.getAbsolutePath());
            }
            return null;
        }

        // full version match not detected, try to look as candidate version
        NodeJsLocalInterpreter latestByBaseVersion = findLatestByBaseVersion(nvmVersionsDir, loadedTextNoPrefix);
        if (latestByBaseVersion != null) return latestByBaseVersion;

        // not a candidate version and also not a full version, try to look as alias
        NodeJsLocalInterpreter aliasInterpreter = findInterpreterByNvmAlias(nvmVersionsDir, loadedTrimmedText, depth);
        if (aliasInterpreter != null) return aliasInterpreter;

        if (("node".equals(loadedTrimmedText) || "stable".equals(loadedTrimmedText))) {
            return findLatestByBaseVersion(nvmVersionsDir, null);
        }
        return null;
    }

    @Nullable
    private static NodeJsLocalInterpreter findInterpreterByNvmAlias(@NotNull File nvmVersionsDir, @NotNull String loadedTrimmedText, int depth) {
        // For a versions directory X/a/b, the alias file is X/alias/<text>, and its contents are
        // resolved again one level deeper.
        File parentFile = nvmVersionsDir.getParentFile();
        File grandParent = parentFile == null ? null : parentFile.getParentFile();
        if (grandParent == null) {
            return null;
        }
        File aliasFile = new File(new File(grandParent, "alias"), loadedTrimmedText);
        if (!aliasFile.isFile()) return null;
        try {
            return resolveNvmRcInterpreter(FileUtil.loadFile(aliasFile), depth + 1);
        } catch (IOException e) {
            LOG.info("Cannot load " + aliasFile.getAbsolutePath());
            return null;
        }
    }

    @Nullable
    private static NodeJsLocalInterpreter findLatestByBaseVersion(@NotNull File nvmVersionsDir, @Nullable String loadedText) {
        if (loadedText != null && SemVer.parseFromText(loadedText) == null &&
                SemVer.parseFromText(loadedText + ".0") == null &&
                SemVer.parseFromText(loadedText + ".0.0") == null) {
            return null;
        }
        SemVer semVer = null;
        File bestDir = null;
        for (File file : ObjectUtils.notNull(nvmVersionsDir.listFiles(), ArrayUtil.EMPTY_FILE_ARRAY)) {
            SemVer candidate = SemVer.parseFromText(StringUtil.trimStart(file.getName(), "v"));

            if (candidate != null &&
                    (loadedText == null || (candidate.getRawVersion() + ".").startsWith(loadedText + ".")) &&
                    (semVer == null || candidate.compareTo(semVer) > 0)) {
                semVer = candidate;
                bestDir = file;
            }
        }

        if (bestDir == null) {
            return null;
        }
        // If the best directory lacks bin/node, the result is null rather than the next-best
        // match.
        File nodeFile = bestDir.toPath().resolve("bin").resolve("node").toFile();
        if (nodeFile.isFile()) {
            return new NodeJsLocalInterpreter(nodeFile.getAbsolutePath());
        }
        return null;
    }

    // Supplies the localized name under which these settings are presented.
    public static final class PresentableNameGetter extends State.NameGetter {

        @Override
        public String get() {
            return NodeJsBundle.message("node.interpreters");
        }
    }
}
