/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.components;

/** One named option of a {@link BaseState}; the value itself lives in the state object. */
public final class StoredProperty<T> {
    final T defaultValue;
    private String name;

    StoredProperty(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public StoredProperty<T> provideDelegate(BaseState thisRef, String name) {
        this.name = name;
        thisRef.properties.put(name, this);
        return this;
    }

    @SuppressWarnings("unchecked")
    public T getValue(BaseState thisRef) {
        return thisRef.values.containsKey(name) ? (T) thisRef.values.get(name) : defaultValue;
    }

    public void setValue(BaseState thisRef, T value) {
        thisRef.values.put(name, value);
    }
}
