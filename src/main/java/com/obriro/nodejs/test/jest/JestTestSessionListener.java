package com.obriro.nodejs.test.jest;

import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsAdapter;
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsListener;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Translates the Jest test tree events streamed by the run console into entries
 * in {@link JestTestStatusRegistry}, which drives the pass / fail / run-state
 * icons in the gutter.
 */
public class JestTestSessionListener extends SMTRunnerEventsAdapter {
    public static final Topic<SMTRunnerEventsListener> JEST_TEST_STATUS_TOPIC = SMTRunnerEventsListener.TEST_STATUS;

    @NotNull
    private final JestTestStatusRegistry registry;

    /**
     * Path of the file the running session is executing, set through
     * {@link #beginSession}. Used for suite statuses and as a fallback for nodes
     * whose {@link SMTestProxy#getLocationUrl()} cannot be resolved. {@code null}
     * leaves resolution to the location URL alone.
     */
    @Nullable
    private volatile String sessionFile;

    public JestTestSessionListener(@NotNull JestTestStatusRegistry registry) {
        this.registry = registry;
    }

    /**
     * Starts tracking a fresh run of {@code filePath}.
     */
    void beginSession(@NotNull String filePath) {
        this.sessionFile = filePath;
    }

    @Override
    public void onTestStarted(@NotNull SMTestProxy proxy) {
        update(proxy, JestTestStatus.RUNNING);
    }

    /**
     * Transitions a finished leaf to {@link JestTestStatus#PASSED} unless the
     * registry already marks it {@link JestTestStatus#FAILED} or
     * {@link JestTestStatus#IGNORED}, so a finish callback arriving after a
     * failure or a skip does not overwrite that state.
     */
    @Override
    public void onTestFinished(@NotNull SMTestProxy proxy) {
        String file = resolveFile(proxy);
        if (file == null) {
            return;
        }
        String name = proxy.getName();
        if (name == null) {
            return;
        }
        JestTestStatus status = registry.getStatus(file, name);
        if (status == JestTestStatus.FAILED || status == JestTestStatus.IGNORED) {
            return;
        }
        registry.setStatus(file, name, JestTestStatus.PASSED);
    }

    @Override
    public void onTestFailed(@NotNull SMTestProxy proxy) {
        update(proxy, JestTestStatus.FAILED);
    }

    @Override
    public void onTestIgnored(@NotNull SMTestProxy proxy) {
        update(proxy, JestTestStatus.IGNORED);
    }

    /**
     * Marks a suite {@link JestTestStatus#RUNNING} when its subtree begins. The
     * {@linkplain JestTestTreeNodes#isFileNode file root} is not recorded.
     */
    @Override
    public void onSuiteStarted(@NotNull SMTestProxy proxy) {
        if (JestTestTreeNodes.isFileNode(proxy)) {
            return;
        }
        updateFromSessionFile(proxy, JestTestStatus.RUNNING);
    }

    /**
     * Records a finished suite's {@linkplain #aggregateChildStatus child rollup}.
     * The {@linkplain JestTestTreeNodes#isFileNode file root} is not recorded.
     */
    @Override
    public void onSuiteFinished(@NotNull SMTestProxy proxy) {
        if (JestTestTreeNodes.isFileNode(proxy)) {
            return;
        }
        updateFromSessionFile(proxy, aggregateChildStatus(proxy));
    }

    private void update(@NotNull SMTestProxy proxy, @NotNull JestTestStatus status) {
        String file = resolveFile(proxy);
        if (file == null) {
            return;
        }
        String name = proxy.getName();
        if (name == null) {
            return;
        }
        registry.setStatus(file, name, status);
    }

    /**
     * Records {@code status} against the run's session file rather than the
     * proxy's own location.
     */
    private void updateFromSessionFile(@NotNull SMTestProxy proxy, @NotNull JestTestStatus status) {
        String file = sessionFile;
        String name = proxy.getName();
        if (file == null || name == null) {
            return;
        }
        registry.setStatus(file, name, status);
    }

    /**
     * Resolves the file path a tree node belongs to.
     * <p>
     * The primary source is {@link SMTestProxy#getLocationUrl()}: the path of an
     * existing local file, or the URL's path as is when it is absolute. For any
     * node whose location does not resolve this falls back to the session file.
     * Returns {@code null} when there is no session file and no resolvable
     * location either.
     */
    @Nullable
    private String resolveFile(@NotNull SMTestProxy proxy) {
        String url = proxy.getLocationUrl();
        String fileFromUrl = url != null ? JestTestLocationUrls.toFilePath(url) : null;
        if (fileFromUrl != null) {
            VirtualFile vf = LocalFileSystem.getInstance().findFileByPath(fileFromUrl);
            if (vf != null) {
                return vf.getPath();
            }
            if (isAbsolute(fileFromUrl)) {
                return fileFromUrl;
            }
        }
        return sessionFile;
    }

    private static boolean isAbsolute(@NotNull String path) {
        return path.startsWith("/") || path.matches("^[A-Za-z]:.*");
    }

    /**
     * Aggregates a suite's direct children: any {@code FAILED} child makes the
     * suite {@code FAILED}, any still-{@code RUNNING} child keeps it
     * {@code RUNNING}, and otherwise it is {@code PASSED}. A suite with no
     * recorded children, or a run without a session file, also resolves to
     * {@code PASSED}.
     */
    @NotNull
    private JestTestStatus aggregateChildStatus(@NotNull SMTestProxy proxy) {
        String file = sessionFile;
        if (file == null) {
            return JestTestStatus.PASSED;
        }
        boolean running = false;
        for (SMTestProxy child : proxy.getChildren()) {
            String name = child.getName();
            if (name == null) {
                continue;
            }
            JestTestStatus childStatus = registry.getStatus(file, name);
            if (childStatus == JestTestStatus.FAILED) {
                return JestTestStatus.FAILED;
            }
            if (childStatus == JestTestStatus.RUNNING) {
                running = true;
            }
        }
        return running ? JestTestStatus.RUNNING : JestTestStatus.PASSED;
    }
}
