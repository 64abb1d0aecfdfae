/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util.containers;

import java.util.LinkedHashMap;
import java.util.Map;

public class FixedHashMap<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public FixedHashMap(int maxSize) { this.maxSize = maxSize; }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) { return size() > maxSize; }
}
