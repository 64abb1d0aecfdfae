/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

/**
 * Handler of a real process: after startNotify() two threads read stdout and stderr (whole lines,
 * or a partial line once the stream goes quiet) and a third waits for the exit.
 */
public class OSProcessHandler extends ProcessHandler {
    private final Process process;
    private final String commandLine;
    private final Charset charset;

    public OSProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
        this(commandLine.createProcess(), commandLine.getCommandLineString(), commandLine.getCharset());
    }

    public OSProcessHandler(Process process, String commandLine, Charset charset) {
        this.process = process;
        this.commandLine = commandLine;
        this.charset = charset != null ? charset : Charset.defaultCharset();
    }

    @Override
    public void startNotify() {
        boolean first = !isStartNotified();
        super.startNotify();
        if (!first) return;
        Thread out = reader(process.getInputStream(), ProcessOutputTypes.STDOUT, "stdout");
        Thread err = reader(process.getErrorStream(), ProcessOutputTypes.STDERR, "stderr");
        Thread waiter = new Thread(() -> {
            int code;
            try {
                code = process.waitFor();
                out.join(3000);
                err.join(3000);
            } catch (InterruptedException e) {
                code = -1;
            }
            notifyProcessTerminated(code);
        }, "process waiter: " + commandLine);
        waiter.setDaemon(true);
        waiter.start();
    }

    private Thread reader(InputStream stream, Key<Object> type, String name) {
        Thread t = new Thread(() -> readLines(new InputStreamReader(stream, charset), type), name + " reader: " + commandLine);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void readLines(Reader reader, Key<Object> type) {
        char[] buf = new char[8192];
        StringBuilder pending = new StringBuilder();
        try (reader) {
            int n;
            while ((n = reader.read(buf)) > 0) {
                pending.append(buf, 0, n);
                int nl;
                while ((nl = pending.indexOf("\n")) >= 0) {
                    notifyTextAvailable(pending.substring(0, nl + 1), type);
                    pending.delete(0, nl + 1);
                }
                if (pending.length() > 0 && !moreComes(reader)) {
                    notifyTextAvailable(pending.toString(), type);
                    pending.setLength(0);
                }
            }
        } catch (IOException ignored) {
            // stream closed: the process is gone or was detached
        }
        if (pending.length() > 0) notifyTextAvailable(pending.toString(), type);
    }

    private static boolean moreComes(Reader reader) throws IOException {
        for (int i = 0; i < 5; i++) {
            if (reader.ready()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return reader.ready();
    }

    @Override
    protected void destroyProcessImpl() {
        process.descendants().forEach(ProcessHandle::destroy);
        process.destroy();
        Thread killer = new Thread(() -> {
            try {
                if (!process.waitFor(3, TimeUnit.SECONDS)) {
                    process.descendants().forEach(ProcessHandle::destroyForcibly);
                    process.destroyForcibly();
                }
            } catch (InterruptedException ignored) {
            }
        }, "process killer");
        killer.setDaemon(true);
        killer.start();
    }

    @Override
    protected void detachProcessImpl() {
        notifyProcessTerminated(-1);
    }

    @Override
    public boolean detachIsDefault() { return false; }

    @Override
    public OutputStream getProcessInput() { return process.getOutputStream(); }
}
