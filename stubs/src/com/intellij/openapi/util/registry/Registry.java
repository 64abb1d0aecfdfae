/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.util.registry;

import com.intellij.ide.plugins.PluginLoader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry keys: a value set at run time, else a system property of the key's name, else the
 * defaultValue of the registryKey that plugin.xml registers.
 */
public final class Registry {
    public static final Companion Companion = new Companion();
    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();

    private Registry() {
    }

    static String value(String key) {
        String value = VALUES.get(key);
        if (value == null) value = System.getProperty(key);
        if (value == null) {
            for (PluginLoader.Extension e : PluginLoader.extensions("com.intellij.registryKey")) {
                if (key.equals(e.attr("key"))) return e.attr("defaultValue");
            }
        }
        return value;
    }

    static void set(String key, String value) {
        VALUES.put(key, value);
    }

    public static RegistryValue get(String key) {
        return new RegistryValue(key);
    }

    public static boolean is(String key) {
        return get(key).asBoolean();
    }

    public static boolean is(String key, boolean defaultValue) {
        String value = value(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public static int intValue(String key, int defaultValue) {
        String value = value(key);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    public static String stringValue(String key) {
        return get(key).asString();
    }

    public static final class Companion {
        private Companion() {
        }

        public boolean is(String key) {
            return Registry.is(key);
        }

        public boolean is(String key, boolean defaultValue) {
            return Registry.is(key, defaultValue);
        }

        public RegistryValue get(String key) {
            return Registry.get(key);
        }

        public int intValue(String key, int defaultValue) {
            return Registry.intValue(key, defaultValue);
        }
    }
}
