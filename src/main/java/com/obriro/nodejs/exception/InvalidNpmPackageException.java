/*
 * Execution error for package manager problems whose message doubles as its string form.
 */
package com.obriro.nodejs.exception;

import com.obriro.nodejs.NodeJsBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.text.HtmlBuilder;
import com.intellij.openapi.util.text.HtmlChunk;

import org.jetbrains.annotations.NotNull;

/**
 * when is invalid Package Execution
 */
public class InvalidNpmPackageException extends ExecutionException {
    public InvalidNpmPackageException(@NotNull String message) {
        super(message);
    }

    @Override
    public String toString() {
        // Returns only the message, without the class name that the default toString would put in
        // front.
        return getMessage();
    }

    /**
     * The first line is appended as escaped text with the manager name filled in, followed by a
     * line break. The hint is appended raw, so any markup it contains is kept.
     */
    public static InvalidNpmPackageException cannotResolve(String packageManagerName) {
        return new InvalidNpmPackageException(
                new HtmlBuilder()
                        .append(NodeJsBundle.message("dialog.message.cannot.resolve.package.manager", packageManagerName))
                        .append(HtmlChunk.br())
                        .appendRaw(NodeJsBundle.message("dialog.specify.package.manager"))
                        .toString());
    }
}
