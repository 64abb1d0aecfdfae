/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Runs requests on the event dispatch thread after a delay, until canceled or disposed. */
public class Alarm implements Disposable {
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "Alarm timer");
        t.setDaemon(true);
        return t;
    });
    private final List<ScheduledFuture<?>> requests = new ArrayList<>();
    private volatile boolean disposed;

    public void addRequest(Runnable request, long delayMillis) {
        addRequest(request, delayMillis, ModalityState.any());
    }

    public synchronized void addRequest(Runnable request, long delayMillis, ModalityState state) {
        if (disposed) return;
        requests.removeIf(ScheduledFuture::isDone);
        requests.add(TIMER.schedule(() -> ApplicationManager.getApplication().invokeLater(() -> {
            if (!disposed) request.run();
        }), delayMillis, TimeUnit.MILLISECONDS));
    }

    public synchronized int cancelAllRequests() {
        int count = 0;
        for (ScheduledFuture<?> f : requests) if (f.cancel(false)) count++;
        requests.clear();
        return count;
    }

    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
        cancelAllRequests();
    }
}
