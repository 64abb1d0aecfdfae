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

    public synchronized void addRequest(Runnable request, long delayMillis, ModalityState state) {
        if (disposed) return;
        requests.removeIf(ScheduledFuture::isDone);
        // The state argument is ignored here, whereas the platform's Alarm runs the request only
        // under that modality state.
        requests.add(TIMER.schedule(() -> ApplicationManager.getApplication().invokeLater(() -> {
            if (!disposed) request.run();
        }), delayMillis, TimeUnit.MILLISECONDS));
    }

    public synchronized void cancelAllRequests() {
        for (ScheduledFuture<?> f : requests) f.cancel(false);
        requests.clear();
    }

    @Override
    public void dispose() {
        disposed = true;
        cancelAllRequests();
    }
}
