/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.extensions;

import com.intellij.ide.plugins.PluginLoader;

import java.util.ArrayList;
import java.util.List;

/** The extensions plugin.xml registers for one extension point (full name, e.g. com.intellij.configurationType). */
public final class ExtensionPointName<T> {
    private final String name;

    public ExtensionPointName(String name) {
        this.name = name;
    }

    public static <T> ExtensionPointName<T> create(String name) {
        return new ExtensionPointName<>(name);
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public List<T> getExtensionList() {
        List<T> result = new ArrayList<>();
        for (PluginLoader.Extension e : PluginLoader.extensions(name)) {
            Object instance = e.getInstance();
            if (instance != null) result.add((T) instance);
        }
        return result;
    }

    public <V extends T> V findFirstAssignableExtension(Class<V> type) {
        for (T t : getExtensionList()) if (type.isInstance(t)) return type.cast(t);
        return null;
    }
}
