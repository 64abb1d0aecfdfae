package com.obriro.nodejs.test.jest;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-Project registry of run results keyed by {@code (filePath, testName)}.
 * Populated by {@link JestTestSessionListener} as a test run progresses; every
 * change refreshes the gutter markers of the affected file.
 *
 * <p>Status entries live in memory and are cleared for a file when a new run of
 * that file begins (see {@link #beginSession}) or entirely when {@link #clearAll}
 * is called.</p>
 */
public class JestTestStatusRegistry {
    @NotNull
    private final Project project;
    @NotNull
    private final ConcurrentMap<JestTestKey, JestTestStatus> statuses = new ConcurrentHashMap<>();
    @NotNull
    private final JestTestSessionListener smListener;
    private volatile boolean listenerInstalled;

    public static JestTestStatusRegistry getInstance(@NotNull Project project) {
        return project.getService(JestTestStatusRegistry.class);
    }

    public JestTestStatusRegistry(@NotNull Project project) {
        this.project = project;
        this.smListener = new JestTestSessionListener(this);
    }

    /**
     * Prepares the registry for a fresh run of {@code filePath}: installs the SM
     * test-event subscription on first call, points
     * {@link JestTestSessionListener#beginSession} at the file, drops all previous
     * statuses for that file and marks {@code testName} as
     * {@link JestTestStatus#RUNNING}. A {@code null} test name leaves the
     * RUNNING states to the SM listener's events.
     */
    public void beginSession(@NotNull String filePath, @Nullable String testName) {
        installListener();
        smListener.beginSession(filePath);
        resetFileStatuses(filePath);
        if (testName != null) {
            setStatus(filePath, normalizeName(testName), JestTestStatus.RUNNING);
        }
    }

    private void resetFileStatuses(@NotNull String filePath) {
        boolean changed = statuses.keySet().removeIf(key -> filePath.equals(key.filePath()));
        if (changed) {
            JestTestLineMarkerRefresher.refreshFile(project, filePath);
        }
    }

    private void installListener() {
        if (listenerInstalled) {
            return;
        }
        listenerInstalled = true;
        project.getMessageBus().connect(project)
                .subscribe(JestTestSessionListener.JEST_TEST_STATUS_TOPIC, smListener);
    }

    @NotNull
    public JestTestStatus getStatus(@NotNull String filePath, @NotNull String testName) {
        JestTestStatus status = statuses.get(new JestTestKey(filePath, normalizeName(testName)));
        return status != null ? status : JestTestStatus.NOT_RUN;
    }

    /**
     * Records {@code status} for one test and refreshes the gutter markers of the
     * affected file.
     */
    public void setStatus(@NotNull String filePath, @NotNull String testName, @NotNull JestTestStatus status) {
        statuses.put(new JestTestKey(filePath, normalizeName(testName)), status);
        JestTestLineMarkerRefresher.refreshFile(project, filePath);
    }

    public void clearAll() {
        List<String> affectedFiles = statuses.keySet().stream()
                .map(JestTestKey::filePath)
                .distinct()
                .toList();
        statuses.clear();
        JestTestLineMarkerRefresher.refreshFiles(project, affectedFiles);
    }

    @NotNull
    public static String normalizeName(@NotNull String raw) {
        return StringUtil.unquoteString(raw.trim());
    }

    record JestTestKey(String filePath, String testName) {
        JestTestKey {
            Objects.requireNonNull(filePath);
            Objects.requireNonNull(testName);
        }
    }
}
