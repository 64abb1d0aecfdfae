/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Runs listeners for one process: start, text, termination; holds user data under keys. */
public abstract class ProcessHandler {
    private final List<ProcessListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicBoolean started = new AtomicBoolean();
    private final AtomicBoolean terminated = new AtomicBoolean();
    private final CountDownLatch terminatedLatch = new CountDownLatch(1);
    private volatile boolean terminating;
    private volatile Integer exitCode;

    protected abstract void destroyProcessImpl();

    protected abstract void detachProcessImpl();

    public abstract boolean detachIsDefault();

    public abstract OutputStream getProcessInput();

    public void addProcessListener(ProcessListener listener) { listeners.add(listener); }

    public void startNotify() {
        if (started.compareAndSet(false, true)) {
            ProcessEvent event = new ProcessEvent(this);
            for (ProcessListener l : listeners) l.startNotified(event);
        }
    }

    public boolean isStartNotified() { return started.get(); }

    public void notifyTextAvailable(String text, Key outputType) {
        ProcessEvent event = new ProcessEvent(this, text);
        for (ProcessListener l : listeners) l.onTextAvailable(event, outputType);
    }

    /**
     * A natural exit goes straight to processTerminated here, unlike the platform handler, which
     * first fires processWillTerminate when no destroy or detach has, and holds termination back
     * until startNotify has run.
     */
    protected void notifyProcessTerminated(int exitCode) {
        if (!terminated.compareAndSet(false, true)) return;
        this.exitCode = exitCode;
        ProcessEvent event = new ProcessEvent(this, exitCode);
        try {
            for (ProcessListener l : listeners) l.processTerminated(event);
        } finally {
            terminatedLatch.countDown();
        }
    }

    public void destroyProcess() {
        if (isProcessTerminated() || terminating) return;
        ProcessEvent event = new ProcessEvent(this);
        for (ProcessListener l : listeners) l.processWillTerminate(event, true);
        destroyProcessImpl();
        terminating = true;
    }

    public void detachProcess() {
        if (isProcessTerminated() || terminating) return;
        ProcessEvent event = new ProcessEvent(this);
        for (ProcessListener l : listeners) l.processWillTerminate(event, false);
        detachProcessImpl();
        terminating = true;
    }

    public boolean isProcessTerminated() { return terminated.get(); }

    public boolean isProcessTerminating() { return terminating && !isProcessTerminated(); }

    public Integer getExitCode() { return exitCode; }

    public boolean waitFor() {
        try {
            terminatedLatch.await();
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public boolean waitFor(long timeoutMillis) {
        try {
            return terminatedLatch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public <T> T getUserData(Key<T> key) { return key.get(this); }

    public <T> void putUserData(Key<T> key, T value) { key.set(this, value); }
}
