package com.obriro.nodejs.test.tsx;

import com.obriro.nodejs.utils.TemplatesUtils;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Logger;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves the bundled node:test reporter script ({@code js-debug/src/nodeTestReporter.mjs})
 * shipped inside the plugin.
 */
public final class NodeTestReporterResolver {

    private static final Logger LOG = Logger.getInstance(NodeTestReporterResolver.class);

    public static final String NODE_TEST_REPORTER_RESOURCE = "js-debug/src/nodeTestReporter.mjs";

    /**
     * Resolves the bundled node:test reporter to a filesystem path, or {@code null} when
     * the script cannot be located.
     */
    @Nullable
    public static Path resolveReporter() {
        try {
            return TemplatesUtils.getPluginResource(NODE_TEST_REPORTER_RESOURCE);
        } catch (final Exception e) {
            LOG.warn("node:test reporter script not found at " + NODE_TEST_REPORTER_RESOURCE, e);
            return null;
        }
    }

    /**
     * Like {@link #resolveReporter()} but throws a user-facing {@link ExecutionException} when the
     * reporter cannot be located, so the test-run configuration fails early instead of launching
     * {@code node --test-reporter=<missing file>}.
     */
    @NotNull
    public static Path requireReporter() throws ExecutionException {
        final var reporter = resolveReporter();

        if (reporter == null) {
            throw new ExecutionException("Node.js Test Runner: node:test reporter script not found at \""
                                         + NODE_TEST_REPORTER_RESOURCE
                                         + "\" inside the plugin directory. "
                                         + "Reinstall the plugin or rebuild the sandbox (gradle task copyNodeJs).");
        }
        return reporter;
    }

    private NodeTestReporterResolver() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
