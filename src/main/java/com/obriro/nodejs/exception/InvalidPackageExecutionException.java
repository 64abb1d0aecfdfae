/*
 * Execution error for a missing package directory that names the package manager type in its
 * message.
 */
package com.obriro.nodejs.exception;

import com.obriro.nodejs.NodeJsBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.text.StringUtil;

/**
 * when is invalid Package Execution
 */
public final class InvalidPackageExecutionException extends ExecutionException {
    public InvalidPackageExecutionException(String type) {
        // The type must be non-null because it is trimmed first. A blank type such as "  " trims
        // to empty, nullize turns that into null, and the message then shows "npm/yarn/pnpm". A
        // type of "yarn " shows "yarn".
        super(NodeJsBundle.message("dialog.message.invalid.package.no.such.directory",
                StringUtil.notNullize(StringUtil.nullize(type.trim()), "npm/yarn/pnpm")));
    }
}
