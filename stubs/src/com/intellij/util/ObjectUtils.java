/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util;

public class ObjectUtils {
    public static <T> T notNull(T value, T defaultValue) { return value == null ? defaultValue : value; }

    public static <T> T chooseNotNull(T first, T second) { return first != null ? first : second; }

    public static <T> T tryCast(Object o, Class<T> cls) { return cls.isInstance(o) ? cls.cast(o) : null; }
}
