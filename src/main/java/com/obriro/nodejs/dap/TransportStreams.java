/*
 * Holds the input and output streams of a debug adapter connection, taken either from a TCP socket
 * or from a running process. The factory picks the socket when a port is given and the process
 * otherwise. close shuts both streams and any socket quietly, so it also works when no socket is
 * present.
 */
package com.obriro.nodejs.dap;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.process.ProcessHandler;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TransportStreams implements Closeable {

    private final InputStream in;
    private final OutputStream out;
    /**
     * Not final, because the stream-based constructor leaves it null; getSocket then returns null.
     */
    private Socket socket;

    public TransportStreams(Socket socket) throws IOException {
        this.socket = socket;
        this.in = socket.getInputStream();
        this.out = socket.getOutputStream();
    }

    @Override
    public void close() {
        IOUtils.closeQuietly(in);
        IOUtils.closeQuietly(out);
        IOUtils.closeQuietly(socket);
    }

    /**
     * The port alone decides the transport: a null port ignores address and uses the process, and
     * a null address with a port connects to the loopback host.
     */
    public static TransportStreams getTransportStreams(@NotNull ExecutionResult executionResult, @Nullable String address, @Nullable Integer port) throws IOException {

        if (port != null) {
            return new SocketTransportStreams(address != null ? address : InetAddress.getLoopbackAddress().getHostAddress(), port);
        }

        ProcessHandler processHandler = executionResult.getProcessHandler();
        DAPProcessListener processListener = new DAPProcessListener();

        processHandler.addProcessListener(processListener);

        // The listener's stream becomes the read side and the process's own input becomes the
        // write side.
        return new DefaultTransportStreams(
                processListener.getInputStream(),
                processHandler.getProcessInput()
        );
    }

    public InputStream getIn() {
        return in;
    }

    public OutputStream getOut() {
        return out;
    }

    public Socket getSocket() {
        return socket;
    }

    public TransportStreams(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    public static class SocketTransportStreams extends TransportStreams {
        public SocketTransportStreams(String host, int port) throws IOException {
            super(new Socket(host, port));
        }
    }

    public static class DefaultTransportStreams extends TransportStreams {
        public DefaultTransportStreams(InputStream in, OutputStream out) {
            super(in, out);
        }
    }
}
