/*
 * Callback that receives an interpreter, possibly null, when the interpreter changes.
 */
package com.obriro.nodejs.interpreter;

import org.jetbrains.annotations.Nullable;

public interface NodeJsInterpreterChangeListener {
    void interpreterChanged(@Nullable NodeJsInterpreter nodeJsInterpreter);
}
