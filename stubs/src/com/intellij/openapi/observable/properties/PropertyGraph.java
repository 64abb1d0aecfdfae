/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.observable.properties;

public class PropertyGraph {
    public PropertyGraph(String debugName, boolean isBlockPropagation) {
    }

    public <T> GraphProperty<T> property(T initial) {
        return new GraphProperty<>(initial);
    }
}
