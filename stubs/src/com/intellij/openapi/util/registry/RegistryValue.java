/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.util.registry;

/** One registry key's current value. */
public final class RegistryValue {
    private final String key;

    RegistryValue(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String asString() {
        String value = Registry.value(key);
        if (value == null) throw new java.util.MissingResourceException("Registry key " + key + " is not defined", Registry.class.getName(), key);
        return value;
    }

    public boolean asBoolean() {
        return Boolean.parseBoolean(asString().trim());
    }

    public int asInteger() {
        return Integer.parseInt(asString().trim());
    }

    public void setValue(String value) {
        Registry.set(key, value);
    }
}
