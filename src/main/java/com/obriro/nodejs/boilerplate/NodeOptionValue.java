/*
 * Immutable pairing of a TargetValue string with a flag named passThroughEnvironmentVariableOnly.
 * Both are set once in the constructor and are only read through the getters and toString. A null
 * value is rejected at construction.
 */
package com.obriro.nodejs.boilerplate;

import com.intellij.execution.target.value.TargetValue;

import org.jetbrains.annotations.NotNull;

public class NodeOptionValue {
    @NotNull
    private final TargetValue<String> value;
    private final boolean passThroughEnvironmentVariableOnly;

    public NodeOptionValue(@NotNull TargetValue<String> targetValue, boolean envVarOnly) {
        if (targetValue == null) {
            reportNullViolation(0);
        }
        this.value = targetValue;
        this.passThroughEnvironmentVariableOnly = envVarOnly;
    }

    @NotNull
    public TargetValue<String> getValue() {
        // Because the constructor throws on null, this check does not fire for an instance built
        // through the constructor.
        TargetValue<String> targetValue = this.value;
        if (targetValue == null) {
            reportNullViolation(1);
        }
        return targetValue;
    }

    public boolean getPassThroughEnvironmentVariableOnly() {
        return this.passThroughEnvironmentVariableOnly;
    }

    @Override
    @NotNull
    public String toString() {
        // The separator is always appended, so a false flag leaves a trailing comma: a value
        // printing as X gives "X, " when false and "X, passThroughEnvironmentVariableOnly" when
        // true.
        String string = this.value + ", " + (this.passThroughEnvironmentVariableOnly ? "passThroughEnvironmentVariableOnly" : "");
        if (string == null) {
            reportNullViolation(2);
        }
        return string;
    }

    /**
     * Code 0 means a null constructor argument and throws IllegalArgumentException naming <init>;
     * codes 1 and 2 mean getValue or toString returned null and throw IllegalStateException with a
     * two-element argument array.
     */
    private static void reportNullViolation(int code) {
        Object[] args = new Object[code != 1 && code != 2 ? 3 : 2];
        switch (code) {
            default: {
                args[0] = "targetValue";
                break;
            }
            case 1: 
            case 2: {
                args[0] = "com/obriro/nodejs/boilerplate/NodeOptionValue";
            }
        }
        switch (code) {
            default: {
                args[1] = "com/obriro/nodejs/boilerplate/NodeOptionValue";
                break;
            }
            case 1: {
                args[1] = "getValue";
                break;
            }
            case 2: {
                args[1] = "toString";
            }
        }
        switch (code) {
            default: {
                args[2] = "<init>";
                break;
            }
            case 1: 
            case 2: 
        }
        String message = String.format(code != 1 && code != 2
                ? "Argument for @NotNull parameter '%s' of %s.%s must not be null"
                : "@NotNull method %s.%s must not return null", args);
        throw code != 1 && code != 2 ? new IllegalArgumentException(message) : new IllegalStateException(message);
    }
}
