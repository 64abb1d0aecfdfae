/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.nio.file.Path;

/** A loaded plug-in: its plugin.xml identity and its installed directory. */
public class IdeaPluginDescriptor {
    private final PluginId pluginId;
    private final String name;
    private final String version;
    private final Path pluginPath;
    private final ClassLoader classLoader;

    public IdeaPluginDescriptor(PluginId pluginId, String name, String version, Path pluginPath, ClassLoader classLoader) {
        this.pluginId = pluginId;
        this.name = name;
        this.version = version;
        this.pluginPath = pluginPath;
        this.classLoader = classLoader;
    }

    public PluginId getPluginId() {
        return pluginId;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public Path getPluginPath() {
        return pluginPath;
    }

    public ClassLoader getPluginClassLoader() {
        return classLoader;
    }
}
