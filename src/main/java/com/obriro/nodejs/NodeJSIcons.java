/*
 * Holds the plugin's shared icons as constants, created once when the class initializes. Each
 * resource icon goes through load, which resolves the path against this class with IconLoader and
 * rejects a null path or a null result, while BROWSER reuses an existing platform icon.
 */
package com.obriro.nodejs;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class NodeJSIcons {
    @NotNull
    public static final Icon NodeJs = load("/icons/nodejsMenu.svg");
    @NotNull
    public static final Icon JsTs = load("/icons/js-ts.svg");
    @NotNull
    public static final Icon Npm = load("/icons/npm.svg");
    @NotNull
    public static final Icon TestRunner = load("/icons/nodejs-test.svg");
    @NotNull
    public static final Icon Jest = load("/icons/jestJS.svg");
    /**
     * Reuses the platform's web-app run configuration icon, so this constant needs no resource
     * file of its own.
     */
    public static final @NotNull Icon BROWSER = AllIcons.RunConfigurations.Web_app;

    private static @NotNull Icon load(@NotNull String path) {
        if (path == null) {
            reportNullViolation(0);
        }

        Icon icon = IconLoader.getIcon(path, NodeJSIcons.class);
        if (icon == null) {
            reportNullViolation(1);
        }

        return icon;
    }

    /**
     * Builds the null-contract message from the code it is given: 0 names the path argument of
     * load and throws IllegalArgumentException, while 1 reports that load returned null and throws
     * IllegalStateException, using a two-element argument array.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static void reportNullViolation(int code) {
        Object[] args = new Object[code != 1 ? 3 : 2];
        switch (code) {
            default:
                args[0] = "path";
                break;
            case 1:
                args[0] = "com/obriro/nodejs/NodeJSIcons";
        }
        switch (code) {
            default:
                args[1] = "com/obriro/nodejs/NodeJSIcons";
                break;
            case 1:
                args[1] = "load";
        }
        switch (code) {
            default:
                args[2] = "load";
            case 1:
        }
        String message = String.format(code != 1
                ? "Argument for @NotNull parameter '%s' of %s.%s must not be null"
                : "@NotNull method %s.%s must not return null", args);
        throw code != 1 ? new IllegalArgumentException(message) : new IllegalStateException(message);
    }
}
