/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.util.registry;

import com.intellij.ide.plugins.PluginLoader;

/** Registry keys: a system property of the key's name, else the defaultValue of the registryKey that plugin.xml registers. */
public final class Registry {
    public static final Companion Companion = new Companion();

    private Registry() {
    }

    public static final class Companion {
        private Companion() {
        }

        public boolean is(String key, boolean defaultValue) {
            String value = System.getProperty(key);
            for (PluginLoader.Extension e : PluginLoader.extensions("com.intellij.registryKey")) {
                if (value == null && key.equals(e.attr("key"))) value = e.attr("defaultValue");
            }
            return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
        }
    }
}
