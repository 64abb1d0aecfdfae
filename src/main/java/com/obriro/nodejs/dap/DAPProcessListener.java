/*
 * Turns the standard output of a debug adapter process into an input stream, so that the adapter
 * can be spoken to over stdio when it listens on no port. Standard error is left to the console.
 * The stream ends when the process terminates.
 */
package com.obriro.nodejs.dap;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputType;
import com.intellij.openapi.util.Key;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jetbrains.annotations.NotNull;

public class DAPProcessListener implements ProcessListener {
    private static final byte[] END = new byte[0];

    private final BlockingQueue<byte[]> chunks = new LinkedBlockingQueue<>();

    private final InputStream inputStream = new InputStream() {
        private byte[] current = new byte[0];
        private int position;

        @Override
        public int read() {
            byte[] one = new byte[1];
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte @NotNull [] buffer, int offset, int length) {
            if (length == 0) return 0;
            // Blocks until the process writes something or terminates.
            while (current != END && position >= current.length) {
                try {
                    current = chunks.take();
                    position = 0;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return -1;
                }
            }
            if (current == END) {
                return -1;
            }
            int count = Math.min(length, current.length - position);
            System.arraycopy(current, position, buffer, offset, count);
            position += count;
            return count;
        }
    };

    @NotNull
    public InputStream getInputStream() {
        return inputStream;
    }

    @Override
    public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        final String text = event.getText();
        if (ProcessOutputType.isStdout(outputType) && text != null && !text.isEmpty()) {
            chunks.add(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public void processTerminated(@NotNull ProcessEvent event) {
        chunks.add(END);
    }
}
