/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.util;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** A named key; values are kept per holder object (weakly), as user data. */
public class Key<T> {
    private final String name;
    private final Map<Object, T> values = Collections.synchronizedMap(new WeakHashMap<>());

    public Key(String name) { this.name = name; }

    public static <T> Key<T> create(String name) { return new Key<>(name); }

    public T get(Object holder) { return holder == null ? null : values.get(holder); }

    public void set(Object holder, T value) {
        if (holder == null) return;
        if (value == null) values.remove(holder);
        else values.put(holder, value);
    }

    @Override
    public String toString() { return name; }
}
