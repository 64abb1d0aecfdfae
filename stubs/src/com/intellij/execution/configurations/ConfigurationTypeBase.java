/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.configurations;

import com.intellij.openapi.util.NotNullLazyValue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import javax.swing.Icon;

public abstract class ConfigurationTypeBase implements ConfigurationType {
    private final String id;
    private final String displayName;
    private final Supplier<? extends Icon> icon;
    private final List<ConfigurationFactory> factories = new ArrayList<>();

    /**
     * This stub drops the description argument, unlike the platform class, which keeps it as the
     * type's description.
     */
    protected ConfigurationTypeBase(String id, String displayName, String description, NotNullLazyValue<? extends Icon> icon) {
        this(id, displayName, (Supplier<Icon>) () -> icon == null ? null : icon.getValue());
    }

    protected ConfigurationTypeBase(String id, String displayName, String description, Icon icon) {
        this(id, displayName, (Supplier<Icon>) () -> icon);
    }

    private ConfigurationTypeBase(String id, String displayName, Supplier<? extends Icon> icon) {
        this.id = id;
        this.displayName = displayName;
        this.icon = icon;
    }

    protected void addFactory(ConfigurationFactory factory) {
        factories.add(factory);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public Icon getIcon() {
        return icon.get();
    }

    @Override
    public ConfigurationFactory[] getConfigurationFactories() {
        return factories.toArray(new ConfigurationFactory[0]);
    }
}
