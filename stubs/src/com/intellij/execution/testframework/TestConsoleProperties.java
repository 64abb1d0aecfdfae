/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.testframework;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Settings of a test results console. */
public abstract class TestConsoleProperties {
    public static final Property<Boolean> SORT_ALPHABETICALLY = new Property<>(false);

    private final Project project;
    /**
     * Values live only in this map for the lifetime of this object. The platform class keeps them
     * in IDE-wide storage under the test framework's name.
     */
    private final Map<Property<?>, Object> values = new ConcurrentHashMap<>();

    /**
     * The executor argument is dropped, whereas the platform class keeps it and returns it from
     * getExecutor.
     */
    protected TestConsoleProperties(Project project, Executor executor) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    public abstract RunConfiguration getConfiguration();

    public <T> void setIfUndefined(Property<T> property, T value) {
        values.putIfAbsent(property, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Property<T> property) {
        return (T) values.getOrDefault(property, property.defaultValue);
    }

    public static final class Property<T> {
        private final T defaultValue;

        public Property(T defaultValue) {
            this.defaultValue = defaultValue;
        }
    }
}
