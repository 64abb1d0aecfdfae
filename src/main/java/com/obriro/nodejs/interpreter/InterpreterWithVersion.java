/*
 * Pairs a local Node.js interpreter with its version, which may be unknown, and orders such pairs
 * for sorting. Known versions come before unknown ones and newer versions before older ones. Equal
 * or missing versions are ordered by interpreter path.
 */
package com.obriro.nodejs.interpreter;

import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.util.text.SemVer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InterpreterWithVersion implements Comparable<InterpreterWithVersion> {
    private final NodeJsLocalInterpreter interpreter;
    private final SemVer semVer;

    public InterpreterWithVersion(@NotNull NodeJsLocalInterpreter nodeJsLocalInterpreter, @Nullable SemVer semVer) {
        if (nodeJsLocalInterpreter == null) {
            reportNullViolation(0);
        }
        interpreter = nodeJsLocalInterpreter;
        this.semVer = semVer;
    }

    @Override
    public int compareTo(InterpreterWithVersion other) {
        String path = interpreter.getInterpreterSystemIndependentPath();
        String otherPath = other.interpreter.getInterpreterSystemIndependentPath();
        int result = -1;
        if (semVer != null && other.semVer != null) {
            // The operands are swapped so the order is descending: with this at 18.0.0 and the
            // other at 20.1.0 the result is positive, and 20.1.0 sorts first.
            int versionComparison = other.semVer.compareTo(semVer);
            if (versionComparison != 0) {
                result = versionComparison;
            } else {
                // For the same version, paths compare as plain strings in ascending order, so
                // identical versions still get a fixed order.
                result = path.compareTo(otherPath);
            }
        } else if (semVer == null && other.semVer == null) {
            result = path.compareTo(otherPath);
        } else if (other.semVer == null) {
            return -1;
        } else {
            return 1;
        }
        return result;
    }

    public NodeJsLocalInterpreter getInterpreter() {
        return interpreter;
    }

    private static void reportNullViolation(int code) {
        String message = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "nodeJsLocalInterpreter", "com/obriro/nodejs/interpreter/InterpreterWithVersion", "<init>");
        throw new IllegalArgumentException(message);
    }
}
