/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.util;

import java.util.function.Supplier;

public abstract class NotNullLazyValue<T> implements Supplier<T> {
    public static <T> NotNullLazyValue<T> createValue(Supplier<? extends T> supplier) {
        return new NotNullLazyValue<>() {
            private volatile T value;

            @Override
            public T getValue() {
                T v = value;
                if (v == null) value = v = supplier.get();
                return v;
            }
        };
    }

    public abstract T getValue();

    @Override
    public T get() { return getValue(); }
}
