/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.util;

public class Ref<T> {
    private T value;

    public Ref() {}
    public Ref(T value) { this.value = value; }

    public static <T> Ref<T> create() { return new Ref<>(); }
    public static <T> Ref<T> create(T value) { return new Ref<>(value); }
    public static <T> T deref(Ref<T> ref) { return ref == null ? null : ref.get(); }

    public T get() { return value; }
    public void set(T value) { this.value = value; }
    public boolean isNull() { return value == null; }

    @Override
    public String toString() { return String.valueOf(value); }
}
