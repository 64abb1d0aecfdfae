/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.configurations;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigurationTypeUtil {
    private static final ExtensionPointName<ConfigurationType> CONFIGURATION_TYPE_EP =
            ExtensionPointName.create("com.intellij.configurationType");
    /** Types asked for by class but not registered in plugin.xml are created once here. */
    private static final Map<Class<?>, ConfigurationType> UNREGISTERED = new ConcurrentHashMap<>();

    private ConfigurationTypeUtil() {
    }

    public static <T extends ConfigurationType> T findConfigurationType(Class<T> typeClass) {
        for (ConfigurationType type : CONFIGURATION_TYPE_EP.getExtensionList()) {
            if (typeClass.isInstance(type)) return typeClass.cast(type);
        }
        // Unlike the platform, which fails for a type class not registered as an extension, this
        // stub builds one instance through its no-argument constructor and reuses it.
        return typeClass.cast(UNREGISTERED.computeIfAbsent(typeClass, c -> {
            try {
                Constructor<?> constructor = c.getDeclaredConstructor();
                constructor.setAccessible(true);
                return (ConfigurationType) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Configuration type is not registered: " + c.getName(), e);
            }
        }));
    }

    public static ConfigurationType findConfigurationType(String id) {
        for (ConfigurationType type : CONFIGURATION_TYPE_EP.getExtensionList()) {
            if (type.getId().equals(id)) return type;
        }
        return null;
    }
}
