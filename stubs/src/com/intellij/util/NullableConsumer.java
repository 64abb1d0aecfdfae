/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util;

@FunctionalInterface
public interface NullableConsumer<T> extends Consumer<T> {
}
