/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.serviceContainer;

/** An extension bean naming a class; getInstance creates that class once (no-argument constructor). */
public abstract class BaseKeyedLazyInstance<T> {
    private volatile T instance;

    protected abstract String getImplementationClassName();

    @SuppressWarnings("unchecked")
    public T getInstance() {
        T result = instance;
        if (result == null) {
            synchronized (this) {
                if (instance == null) {
                    try {
                        var c = Class.forName(getImplementationClassName(), true, getClass().getClassLoader()).getDeclaredConstructor();
                        c.setAccessible(true);
                        instance = (T) c.newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("cannot create " + getImplementationClassName(), e);
                    }
                }
                result = instance;
            }
        }
        return result;
    }
}
