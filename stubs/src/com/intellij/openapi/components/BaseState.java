/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.components;

import java.util.LinkedHashMap;
import java.util.Map;

/** Options object: values are kept per property name, so they can be read, listed and copied. */
public class BaseState {
    final Map<String, Object> values = new LinkedHashMap<>();
    final Map<String, StoredProperty<?>> properties = new LinkedHashMap<>();

    protected StoredProperty<String> string(String defaultValue) {
        return new StoredProperty<>(defaultValue);
    }

    protected StoredProperty<Boolean> property(boolean defaultValue) {
        return new StoredProperty<>(defaultValue);
    }

    protected StoredProperty<Integer> property(int defaultValue) {
        return new StoredProperty<>(defaultValue);
    }

    protected StoredProperty<Map<String, String>> map() {
        return new StoredProperty<>(new LinkedHashMap<>());
    }

    /** Names of the declared properties, in declaration order. */
    public java.util.Set<String> getPropertyNames() {
        return properties.keySet();
    }

    /** Sets a property by name, converting text to the property's kind (used for name=value options). */
    public void setValueByName(String name, Object value) {
        StoredProperty<?> p = properties.get(name);
        Object def = p == null ? null : p.defaultValue;
        if (value instanceof String s && def instanceof Boolean) value = Boolean.parseBoolean(s);
        else if (value instanceof String s && def instanceof Integer) value = Integer.parseInt(s.trim());
        values.put(name, value);
    }

    @SuppressWarnings("unchecked")
    public void copyFrom(BaseState other) {
        values.clear();
        other.values.forEach((k, v) -> values.put(k, v instanceof Map<?, ?> m ? new LinkedHashMap<>((Map<Object, Object>) m) : v));
    }
}
