/*
 * Lists the scopes a test run can be narrowed to, each with a localized title from the bundle.
 */
package com.obriro.nodejs.test.tsx;

import com.obriro.nodejs.NodeJsBundle;

import org.jetbrains.annotations.NotNull;

public enum TestRunFilterType {
    DIRECTORY(NodeJsBundle.message("test.settings.editor.configuration.testScope.directory")),
    TEST_FILE(NodeJsBundle.message("test.settings.editor.configuration.testScope.testFile")),
    SUITE(NodeJsBundle.message("test.settings.editor.configuration.testScope.suite")),
    TEST(NodeJsBundle.message("test.settings.editor.configuration.testScope.test"));

    private final String title;

    TestRunFilterType(final String title) {
        this.title = title;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    @NotNull
    public static TestRunFilterType get(final String name) {
        // Matching uses the upper-cased name, so "suite" gives SUITE; a null or unknown name
        // throws inside the try and falls back to DIRECTORY.
        try {
            return valueOf(name.toUpperCase());
        }
        catch (final Exception e) {
            return DIRECTORY;
        }
    }
}
