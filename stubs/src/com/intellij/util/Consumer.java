/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util;

@FunctionalInterface
public interface Consumer<T> extends java.util.function.Consumer<T> {
    void consume(T t);

    @Override
    default void accept(T t) { consume(t); }
}
