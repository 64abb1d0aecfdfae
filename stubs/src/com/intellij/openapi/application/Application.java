/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.serviceContainer.ServiceContainer;
import com.intellij.util.messages.MessageBus;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The application: its services and message bus; "later" work goes to the AWT event dispatch thread,
 * pooled work to a pool of daemon threads; read and write actions run directly.
 */
public class Application implements ComponentManager {
    private static final AtomicInteger THREADS = new AtomicInteger();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ApplicationImpl pooled thread " + THREADS.incrementAndGet());
        t.setDaemon(true);
        return t;
    });
    private static final boolean UNIT_TEST_MODE = Boolean.getBoolean("idea.is.unit.test");

    private final ServiceContainer services = new ServiceContainer(this, "application");
    private final MessageBus messageBus = new MessageBus(null);
    private volatile boolean disposed;

    /** The shared pool of background threads. */
    public static ExecutorService pool() {
        return POOL;
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        return services.get(serviceClass);
    }

    @Override
    public MessageBus getMessageBus() {
        return messageBus;
    }

    public void invokeLater(Runnable runnable) {
        invokeLater(runnable, ModalityState.NON_MODAL, () -> false);
    }

    public void invokeLater(Runnable runnable, ModalityState state) {
        invokeLater(runnable, state, () -> false);
    }

    public void invokeLater(Runnable runnable, BooleanSupplier expired) {
        invokeLater(runnable, ModalityState.NON_MODAL, expired);
    }

    public void invokeLater(Runnable runnable, ModalityState state, BooleanSupplier expired) {
        // The modality state is ignored, and only the expired check can cancel the task, whereas
        // IntelliJ holds "later" work back until that modality allows it.
        EventQueue.invokeLater(() -> {
            if (expired.getAsBoolean()) return;
            try {
                runnable.run();
            } catch (RuntimeException | Error e) {
                Logger.getInstance(Application.class).error("invokeLater task failed", e);
            }
        });
    }

    public void invokeLaterOnWriteThread(Runnable runnable) {
        invokeLater(runnable);
    }

    public void invokeAndWait(Runnable runnable) {
        if (EventQueue.isDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            EventQueue.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            if (e.getCause() instanceof Error r) throw r;
            throw new IllegalStateException(e.getCause());
        }
    }

    public Future<?> executeOnPooledThread(Runnable runnable) {
        return POOL.submit(() -> {
            try {
                runnable.run();
            } catch (RuntimeException | Error e) {
                Logger.getInstance(Application.class).error("pooled task failed", e);
                throw e;
            }
        });
    }

    public <T> Future<T> executeOnPooledThread(Callable<T> callable) {
        return POOL.submit(callable);
    }

    /**
     * The runnable runs at once on the calling thread, with no write lock and no thread check,
     * unlike IntelliJ, which requires write access and takes the write lock.
     */
    public void runWriteAction(Runnable runnable) {
        runnable.run();
    }

    public boolean isDispatchThread() {
        return EventQueue.isDispatchThread();
    }

    /**
     * This returns true on every thread, whereas IntelliJ allows reads only on the dispatch thread
     * or inside a read action.
     */
    public boolean isReadAccessAllowed() {
        return true;
    }

    public boolean isWriteIntentLockAcquired() {
        return isDispatchThread();
    }

    public boolean isUnitTestMode() {
        return UNIT_TEST_MODE;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
        messageBus.dispose();
    }
}
