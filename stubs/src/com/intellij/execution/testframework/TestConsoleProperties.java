/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.testframework;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Settings of a test results console. */
public abstract class TestConsoleProperties {
    public static final Property<Boolean> SORT_ALPHABETICALLY = new Property<>("sortTestsAlphabetically", false);

    private final Project project;
    private final Executor executor;
    private final Map<Property<?>, Object> values = new ConcurrentHashMap<>();

    protected TestConsoleProperties(Project project, Executor executor) {
        this.project = project;
        this.executor = executor;
    }

    public Project getProject() {
        return project;
    }

    public Executor getExecutor() {
        return executor;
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
        private final String name;
        private final T defaultValue;

        public Property(String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
