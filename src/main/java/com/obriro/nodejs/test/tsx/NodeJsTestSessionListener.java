package com.obriro.nodejs.test.tsx;

import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsAdapter;
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsListener;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Translates node:test reporter events into {@link NodeJsTestStatusRegistry} updates and the
 * resulting gutter-icon refreshes.
 */
public class NodeJsTestSessionListener extends SMTRunnerEventsAdapter {

    public static final Topic<SMTRunnerEventsListener> SM_TEST_STATUS_TOPIC = SMTRunnerEventsListener.TEST_STATUS;

    @NotNull private final NodeJsTestStatusRegistry registry;
    /**
     * Fallback test-file path for the current session.
     * Used to key the registry for tests whose location URL doesn't resolve to a file,
     * and for suites. Volatile so SMTRunner callback threads observe it.
     */
    @Nullable private volatile String sessionFile;

    public NodeJsTestSessionListener(@NotNull final NodeJsTestStatusRegistry registry) {
        this.registry = registry;
    }

    /**
     * Records the run-scope file as the session fallback.
     */
    void beginSession(@NotNull final String filePath) {
        this.sessionFile = filePath;
    }

    @Override
    public void onTestStarted(@NotNull final SMTestProxy proxy) {
        this.update(proxy, NodeJsTestStatus.RUNNING);
    }

    @Override
    public void onTestFinished(@NotNull final SMTestProxy proxy) {

        final var file = this.resolveFile(proxy);

        if (file == null) {
            return;
        }

        final var name = proxy.getName();

        if (name == null) {
            return;
        }

        final var status = this.registry.getStatus(file, name);

        if (status == NodeJsTestStatus.FAILED || status == NodeJsTestStatus.IGNORED) {
            return;
        }

        this.registry.setStatus(file, name, NodeJsTestStatus.PASSED);
    }

    @Override
    public void onTestFailed(@NotNull final SMTestProxy proxy) {
        this.update(proxy, NodeJsTestStatus.FAILED);
    }

    @Override
    public void onTestIgnored(@NotNull final SMTestProxy proxy) {
        this.update(proxy, NodeJsTestStatus.IGNORED);
    }

    @Override
    public void onSuiteStarted(@NotNull final SMTestProxy proxy) {
        this.updateFromSessionFile(proxy, NodeJsTestStatus.RUNNING);
    }

    @Override
    public void onSuiteFinished(@NotNull final SMTestProxy proxy) {
        this.updateFromSessionFile(proxy, this.aggregateChildStatus(proxy));
    }

    // ----- helpers ----------------------------------------------------------

    private void update(@NotNull final SMTestProxy proxy, @NotNull final NodeJsTestStatus status) {
        final var file = this.resolveFile(proxy);

        if (file == null) {
            return;
        }

        final var name = proxy.getName();

        if (name == null) {
            return;
        }

        this.registry.setStatus(file, name, status);
    }

    private void updateFromSessionFile(@NotNull final SMTestProxy proxy,
                                       @NotNull final NodeJsTestStatus status) {
        final var file = this.sessionFile;

        final var name = proxy.getName();

        if (file == null || name == null) {
            return;
        }

        this.registry.setStatus(file, name, status);
    }

    /**
     * Resolves the file for a proxy: an existing file or absolute path derived from the location URL wins;
     * otherwise the session's run-scope file is used.
     */
    @Nullable
    private String resolveFile(@NotNull final SMTestProxy proxy) {
        final var url = proxy.getLocationUrl();
        final var path = url != null ? fileFromUrl(url) : null;

        if (path != null) {
            final var vf = LocalFileSystem.getInstance().findFileByPath(path);

            if (vf != null) {
                return vf.getPath();
            }
            
            if (isAbsolute(path)) {
                return path;
            }
        }
        return this.sessionFile;
    }

    /**
     * Extracts the bare filesystem path (without a {@code file://} scheme or a {@code #line}
     * fragment) from an SM location URL, or {@code null} when none can be derived.
     */
    @Nullable
    private static String fileFromUrl(@NotNull final String url) {
        final var hashIdx = url.indexOf('#');
        var path = hashIdx >= 0 ? url.substring(0, hashIdx) : url;

        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        return path.isEmpty() ? null : path;
    }

    private static boolean isAbsolute(@NotNull final String path) {
        return path.startsWith("/") || path.matches("^[A-Za-z]:.*");
    }

    @NotNull
    private NodeJsTestStatus aggregateChildStatus(@NotNull final SMTestProxy proxy) {
        final var file = this.sessionFile;

        if (file == null) {
            return NodeJsTestStatus.PASSED;
        }

        var running = false;
        for (final var child : proxy.getChildren()) {
            final var name = child.getName();

            if (name == null) {
                continue;
            }

            final var status = this.registry.getStatus(file, name);

            if (status == NodeJsTestStatus.FAILED) {
                return NodeJsTestStatus.FAILED;
            }

            if (status == NodeJsTestStatus.RUNNING) {
                running = true;
            }
        }
        return running ? NodeJsTestStatus.RUNNING : NodeJsTestStatus.PASSED;
    }
}
