package com.obriro.nodejs.test.tsx;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Project-level, in-memory registry of node:test test results.
 *
 * <p>Statuses live in a ConcurrentHashMap. No caching — every gutter icon read goes
 * directly to this registry.</p>
 *
 * <p>Key is (filePath, testName) — file path (not VirtualFile) to avoid holding
 * references to deleted/recreated files.</p>
 */
public class NodeJsTestStatusRegistry {

    /** Composite key: file path + normalized test name. */
    record NodeJsTestKey(String filePath, String testName) {
        NodeJsTestKey {
            Objects.requireNonNull(filePath);
            Objects.requireNonNull(testName);
        }
    }

    @NotNull
    private final Project project;
    @NotNull
    private final ConcurrentMap<NodeJsTestKey, NodeJsTestStatus> statuses = new ConcurrentHashMap<>();
    @NotNull
    private final NodeJsTestSessionListener smListener;
    private volatile boolean listenerInstalled;

    public static NodeJsTestStatusRegistry getInstance(@NotNull final Project project) {
        return project.getService(NodeJsTestStatusRegistry.class);
    }

    public NodeJsTestStatusRegistry(@NotNull final Project project) {
        this.project = project;
        this.smListener = new NodeJsTestSessionListener(this);
    }

    /**
     * Prepares the registry for a run that refreshes gutter icons. Wires
     * the SM reporter listener (once) so events from the active session are recorded,
     * clears the file's previous statuses and marks the given test as running.
     */
    public void beginSession(@NotNull final String filePath, @Nullable final String testName) {
        this.installListener();
        this.smListener.beginSession(filePath);
        this.resetFileStatuses(filePath);

        if (testName != null) {
            this.setStatus(filePath, normalizeName(testName), NodeJsTestStatus.RUNNING);
        }
    }

    /**
     * Removes every tracked status for {@code filePath}, refreshing its gutter when anything was
     * cleared. Called at session start so a re-run starts from a clean slate — no result carries
     * over from the previous run (anything not reported again reverts to default).
     */
    private void resetFileStatuses(@NotNull final String filePath) {
        final var changed = this.statuses.keySet().removeIf(key -> filePath.equals(key.filePath()));

        if (changed) {
            NodeJsTestLineMarkerRefresher.refreshFile(this.project, filePath);
        }
    }

    private void installListener() {
        if (this.listenerInstalled) {
            return;
        }
        this.listenerInstalled = true;

        this.project.getMessageBus()
                    .connect(this.project)
                    .subscribe(NodeJsTestSessionListener.SM_TEST_STATUS_TOPIC, this.smListener);
    }

    @NotNull
    public NodeJsTestStatus getStatus(@NotNull final String filePath, @NotNull final String testName) {
        return this.statuses.getOrDefault(new NodeJsTestKey(filePath, normalizeName(testName)), NodeJsTestStatus.NOT_RUN);
    }

    public void setStatus(@NotNull final String filePath,
                          @NotNull final String testName,
                          @NotNull final NodeJsTestStatus status) {
        this.statuses.put(new NodeJsTestKey(filePath, normalizeName(testName)), status);
        NodeJsTestLineMarkerRefresher.refreshFile(this.project, filePath);
    }

    /**
     * Forgets every recorded status and refreshes gutters of all affected files.
     */
    public void clearAll() {
        final var affectedFiles = this.statuses.keySet()
                                               .stream()
                                               .map(NodeJsTestKey::filePath)
                                               .distinct()
                                               .toList();
        this.statuses.clear();
        NodeJsTestLineMarkerRefresher.refreshFiles(this.project, affectedFiles);
    }

    /**
     * Normalizes a test name by trimming it and stripping surrounding quotes.
     */
    @NotNull
    public static String normalizeName(@NotNull final String raw) {
        return StringUtil.unquoteString(raw.trim());
    }
}
