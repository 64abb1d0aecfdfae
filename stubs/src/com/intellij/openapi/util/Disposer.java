/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A tree of disposables: disposing a parent disposes its children first (last registered first). */
public final class Disposer {
    private static final Map<Disposable, List<Disposable>> CHILDREN = new IdentityHashMap<>();
    private static final Map<Disposable, Disposable> PARENT = new IdentityHashMap<>();
    private static final Set<Disposable> DISPOSED = Collections.newSetFromMap(new IdentityHashMap<>());

    private Disposer() {
    }

    public static Disposable newDisposable() {
        return newDisposable("newDisposable");
    }

    public static Disposable newDisposable(String name) {
        return new Disposable() {
            @Override
            public void dispose() {
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    /**
     * Registering under an already disposed parent disposes the child at once here, unlike
     * IntelliJ, which throws.
     */
    public static void register(Disposable parent, Disposable child) {
        synchronized (CHILDREN) {
            if (!DISPOSED.contains(parent)) {
                Disposable old = PARENT.put(child, parent);
                if (old != null) CHILDREN.get(old).remove(child);
                CHILDREN.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
                return;
            }
        }
        dispose(child);
    }

    public static boolean isDisposed(Disposable disposable) {
        synchronized (CHILDREN) {
            return DISPOSED.contains(disposable);
        }
    }

    public static void dispose(Disposable disposable) {
        List<Disposable> children;
        synchronized (CHILDREN) {
            if (!DISPOSED.add(disposable)) return;
            children = CHILDREN.remove(disposable);
            Disposable parent = PARENT.remove(disposable);
            if (parent != null && CHILDREN.containsKey(parent)) CHILDREN.get(parent).remove(disposable);
        }
        if (children != null) {
            for (int i = children.size() - 1; i >= 0; i--) dispose(children.get(i));
        }
        try {
            disposable.dispose();
        } catch (RuntimeException e) {
            Logger.getInstance(Disposer.class).error("cannot dispose " + disposable, e);
        }
    }
}
