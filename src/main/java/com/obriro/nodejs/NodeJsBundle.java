/*
 * Looks up localized UI strings from the resource bundle named by BUNDLE through one shared
 * DynamicBundle instance. message resolves a key with its parameters at once, while messagePointer
 * returns a Supplier that performs the lookup only when get is called. Both reject a null key or a
 * null result before returning.
 */
package com.obriro.nodejs;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

@SuppressWarnings("unused")
public final class NodeJsBundle extends DynamicBundle {

    @NonNls
    public static final String BUNDLE = "messages.NodeJsBundle";
    /**
     * The only instance; the private constructor keeps all callers on the static methods.
     */
    private static final NodeJsBundle INSTANCE = new NodeJsBundle();

    private NodeJsBundle() {
        super(BUNDLE);
    }

    public static @NotNull @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NotNull ... params) {
        if (key == null) {
            reportNullViolation(0);
        }

        // Catches a caller passing an explicit null array to the varargs parameter; a call with no
        // parameters yields an empty array and passes.
        if (params == null) {
            reportNullViolation(1);
        }

        String message = INSTANCE.getMessage(key, params);
        if (message == null) {
            reportNullViolation(2);
        }

        return message;
    }

    /**
     * The key is checked for null now, but the lookup itself is deferred until the returned
     * Supplier is asked for its value.
     */
    public static @NotNull Supplier<String> messagePointer(@NotNull String key, Object... params) {
        if (key == null) {
            reportNullViolation(3);
        }

        Supplier<String> lazyMessage = INSTANCE.getLazyMessage(key, params);
        if (lazyMessage == null) {
            reportNullViolation(4);
        }

        return lazyMessage;
    }

    /**
     * Maps each code to its message: 0 (key), 1 (params) and 3 (key) are null arguments and throw
     * IllegalArgumentException, while 2 and 4 are null results of message and messagePointer and
     * throw IllegalStateException.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static void reportNullViolation(int code) {
        Object[] args = new Object[code != 2 && code != 4 ? 3 : 2];
        switch (code) {
            default:
                args[0] = "key";
                break;
            case 1:
                args[0] = "params";
                break;
            case 3:
                args[0] = "key";
                break;
            case 2:
            case 4:
                args[0] = "com/obriro/nodejs/NodeJsBundle";
        }
        switch (code) {
            default:
                args[1] = "com/obriro/nodejs/NodeJsBundle";
                break;
            case 2:
                args[1] = "message";
                break;
            case 4:
                args[1] = "messagePointer";
        }
        switch (code) {
            default:
                args[2] = "message";
            case 2:
            case 4:
                break;
            case 3:
                args[2] = "messagePointer";
        }
        String message = String.format(code != 2 && code != 4
                ? "Argument for @NotNull parameter '%s' of %s.%s must not be null"
                : "@NotNull method %s.%s must not return null", args);
        throw code != 2 && code != 4 ? new IllegalArgumentException(message) : new IllegalStateException(message);
    }
}
