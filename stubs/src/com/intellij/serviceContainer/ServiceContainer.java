/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.serviceContainer;

import com.intellij.ide.plugins.PluginLoader;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The services of the application (owner null) or of a project: each created once, on first request,
 * from the implementation plugin.xml names for the requested class (or the class itself), through a
 * constructor taking the owner, or a no-argument one.
 */
public final class ServiceContainer {
    private final Object owner;
    private final String level;
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();

    public ServiceContainer(Object owner, String level) {
        this.owner = owner;
        this.level = level;
    }

    public synchronized <T> T get(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            service = create(serviceClass);
            services.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }

    private Object create(Class<?> serviceClass) {
        try {
            String implName = PluginLoader.serviceImplementation(level, serviceClass.getName());
            Class<?> impl = implName == null ? serviceClass : Class.forName(implName, true, serviceClass.getClassLoader());
            Constructor<?> withOwner = null, noArg = null;
            for (Constructor<?> c : impl.getDeclaredConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                if (p.length == 0) noArg = c;
                else if (p.length == 1 && owner != null && p[0].isInstance(owner)) withOwner = c;
            }
            Constructor<?> c = withOwner != null ? withOwner : noArg;
            if (c == null) throw new IllegalStateException("no usable constructor in " + impl.getName());
            c.setAccessible(true);
            Object service = c == withOwner ? c.newInstance(owner) : c.newInstance();
            if (service instanceof Disposable d && owner instanceof Disposable o) Disposer.register(o, d);
            return service;
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("cannot create " + level + " service " + serviceClass.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + level + " service " + serviceClass.getName(), e);
        }
    }

    public synchronized void clear() {
        services.clear();
    }
}
