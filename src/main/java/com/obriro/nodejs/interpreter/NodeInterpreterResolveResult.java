/*
 * Wraps a possibly null interpreter, so a resolver can return an empty result that differs from
 * returning no result.
 */
package com.obriro.nodejs.interpreter;

import org.jetbrains.annotations.Nullable;

public class NodeInterpreterResolveResult<T extends NodeJsInterpreter> {
    private final T interpreter;

    public NodeInterpreterResolveResult(@Nullable T interpreter) {
        this.interpreter = interpreter;
    }

    @Nullable
    public T getInterpreter() {
        return interpreter;
    }
}
