/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.impl.RunnerAndConfigurationSettingsImpl;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** The run configurations of one project (kept in memory). */
public class RunManager {
    /**
     * One instance per project in a weak map, with configurations held only in memory, unlike the
     * platform's RunManager, a project service that saves them with the project.
     */
    private static final Map<Project, RunManager> INSTANCES = new WeakHashMap<>();
    /**
     * The limit is fixed at five here, while the platform takes it from a user setting.
     */
    private static final int TEMPORARY_LIMIT = 5;

    private final Project project;
    private final List<RunnerAndConfigurationSettings> settings = new ArrayList<>();
    private RunnerAndConfigurationSettings selected;

    protected RunManager(Project project) {
        this.project = project;
    }

    public static RunManager getInstance(Project project) {
        synchronized (INSTANCES) {
            return INSTANCES.computeIfAbsent(project, RunManager::new);
        }
    }

    public RunnerAndConfigurationSettings createConfiguration(String name, ConfigurationFactory factory) {
        RunConfiguration configuration = factory.createConfiguration(name, factory.createTemplateConfiguration(project));
        return new RunnerAndConfigurationSettingsImpl(configuration, factory);
    }

    public RunnerAndConfigurationSettings createConfiguration(RunConfiguration configuration, ConfigurationFactory factory) {
        return new RunnerAndConfigurationSettingsImpl(configuration, factory);
    }

    public synchronized void addConfiguration(RunnerAndConfigurationSettings s) {
        if (!settings.contains(s)) settings.add(s);
    }

    public synchronized void removeConfiguration(RunnerAndConfigurationSettings s) {
        settings.remove(s);
        if (selected == s) selected = null;
    }

    public synchronized List<RunnerAndConfigurationSettings> getAllSettings() {
        return new ArrayList<>(settings);
    }

    public synchronized List<RunConfiguration> getAllConfigurationsList() {
        List<RunConfiguration> result = new ArrayList<>();
        for (RunnerAndConfigurationSettings s : settings) result.add(s.getConfiguration());
        return result;
    }

    public synchronized RunnerAndConfigurationSettings getSelectedConfiguration() {
        return selected;
    }

    public synchronized void setSelectedConfiguration(RunnerAndConfigurationSettings s) {
        if (s != null) addConfiguration(s);
        selected = s;
    }

    /** Adds the settings as temporary and selects them; the oldest temporary ones beyond a few are dropped. */
    public synchronized void setTemporaryConfiguration(RunnerAndConfigurationSettings s) {
        s.setTemporary(true);
        settings.remove(s);
        settings.add(s);
        selected = s;
        List<RunnerAndConfigurationSettings> temporary = new ArrayList<>();
        for (RunnerAndConfigurationSettings x : settings) if (x.isTemporary()) temporary.add(x);
        for (int i = 0; i < temporary.size() - TEMPORARY_LIMIT; i++) settings.remove(temporary.get(i));
    }
}
