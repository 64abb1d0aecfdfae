/*
 * Execution error raised when no Node interpreter is specified, carrying a fixed localized
 * message.
 */
package com.obriro.nodejs.exception;

import com.obriro.nodejs.NodeJsBundle;
import com.intellij.execution.ExecutionException;

/**
 * when is invalid Node Execution
 */
public final class InvalidNodeExecutionException extends ExecutionException {
    public InvalidNodeExecutionException() {
        super(NodeJsBundle.message("node.interpreter.unspecified.error.text"));
    }
}
