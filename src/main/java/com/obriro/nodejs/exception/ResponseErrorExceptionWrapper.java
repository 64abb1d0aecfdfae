/*
 * Turns a message, a throwable or both into an lsp4j ResponseErrorException so that the failure
 * reaches the client as a JSON-RPC error response. Every path goes through toResponseError, which
 * fixes the code to InternalError.
 */
package com.obriro.nodejs.exception;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 封装响应错误, 并将错误返回给客户端
 */
@SuppressWarnings("unused")
public class ResponseErrorExceptionWrapper extends ResponseErrorException {
    public ResponseErrorExceptionWrapper(@NotNull Throwable exception) {
        super(toResponseError(exception.getMessage(), exception));
    }

    public ResponseErrorExceptionWrapper(@NotNull String message) {
        this(message, null);
    }

    public ResponseErrorExceptionWrapper(@NotNull String message, @Nullable Throwable exception) {
        super(toResponseError(message, exception));
    }

    /**
     * When a throwable is given, its full stack trace text becomes the error's data field;
     * otherwise data is left unset.
     */
    private static @NotNull ResponseError toResponseError(@NotNull String message, @Nullable Throwable exception) {
        ResponseError responseError = new ResponseError();
        responseError.setMessage(message);
        responseError.setCode(ResponseErrorCode.InternalError);
        if (exception != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintWriter pw = new PrintWriter(out);
            exception.printStackTrace(pw);
            // Flushing is required before reading the buffer, or text still held in the
            // PrintWriter would be missing from the data. The bytes are decoded with the platform
            // default charset.
            pw.flush();
            responseError.setData(out.toString());
        }
        return responseError;
    }
}
