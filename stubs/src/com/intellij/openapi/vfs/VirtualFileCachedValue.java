/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.vfs;

/** A value computed from a file, with the modification stamp it was computed at. */
public class VirtualFileCachedValue<T> {
    final long stamp;
    final T value;

    public VirtualFileCachedValue(long stamp, T value) { this.stamp = stamp; this.value = value; }

    public T getValue() { return value; }
}
