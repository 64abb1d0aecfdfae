package com.obriro.nodejs.test.jest;

import com.intellij.execution.testframework.sm.runner.SMTestProxy;

import org.jetbrains.annotations.NotNull;

/**
 * Shared predicates over the Jest SM test tree.
 */
public final class JestTestTreeNodes {
    /**
     * Whether {@code proxy} is the file-scoped node of a run: a
     * {@linkplain #isFileFrame file frame} that is a container, never a leaf.
     */
    public static boolean isFileNode(@NotNull SMTestProxy proxy) {
        return !proxy.isLeaf() && isFileFrame(proxy);
    }

    /**
     * Whether {@code proxy} is a suite directly below the tree root whose
     * location URL resolves to a {@linkplain JestTestLocationUrls#toFilePath file path}
     * without a line suffix.
     */
    public static boolean isFileFrame(@NotNull SMTestProxy proxy) {
        if (!proxy.isSuite()) {
            return false;
        }
        SMTestProxy parent = proxy.getParent();
        if (parent == null || parent.getParent() != null) {
            return false;
        }
        String locationUrl = proxy.getLocationUrl();
        return locationUrl != null
                && JestTestLocationUrls.toFilePath(locationUrl) != null
                && !JestTestLocationUrls.hasLineSuffix(locationUrl);
    }

    private JestTestTreeNodes() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
