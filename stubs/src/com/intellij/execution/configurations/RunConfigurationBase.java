/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.configurations;

import com.intellij.openapi.components.BaseState;
import com.intellij.openapi.project.Project;

import java.lang.reflect.Constructor;

/** A run configuration whose options live in a {@link RunConfigurationOptions} object of the factory's options class. */
public abstract class RunConfigurationBase<T> implements RunConfiguration {
    private final Project project;
    private final ConfigurationFactory factory;
    private String name;
    private RunConfigurationOptions options;

    protected RunConfigurationBase(Project project, ConfigurationFactory factory, String name) {
        this.project = project;
        this.factory = factory;
        this.name = name;
        this.options = createOptions(factory);
    }

    private static RunConfigurationOptions createOptions(ConfigurationFactory factory) {
        Class<? extends BaseState> optionsClass = factory == null ? null : factory.getOptionsClass();
        if (optionsClass == null) return new RunConfigurationOptions();
        try {
            Constructor<? extends BaseState> constructor = optionsClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RunConfigurationOptions) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create options " + optionsClass.getName(), e);
        }
    }

    protected RunConfigurationOptions getOptions() {
        return options;
    }

    /** The options object (for hosts that read or set options by name). */
    public final RunConfigurationOptions getOptionsState() {
        return options;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public ConfigurationFactory getFactory() {
        return factory;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public RunConfigurationBase<T> clone() {
        try {
            @SuppressWarnings("unchecked")
            RunConfigurationBase<T> copy = (RunConfigurationBase<T>) super.clone();
            copy.options = createOptions(factory);
            copy.options.copyFrom(options);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This stub drops the path, while the platform class keeps it in the configuration's options.
     */
    public void setProjectPathOnTarget(String projectPathOnTarget) {
    }
}
