/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.observable.properties;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** A value that tells its listeners when it changes. */
public class GraphProperty<T> {
    private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();
    private T value;

    GraphProperty(T initial) {
        value = initial;
    }

    public T get() {
        return value;
    }

    public void set(T newValue) {
        value = newValue;
        listeners.forEach(l -> l.accept(newValue));
    }

    public void afterChange(Consumer<T> listener) {
        listeners.add(listener);
    }
}
