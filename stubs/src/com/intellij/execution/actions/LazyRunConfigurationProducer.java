/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.actions;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;

/** Makes a run configuration of its factory from a place in the code. */
public abstract class LazyRunConfigurationProducer<T extends RunConfiguration> {
    public abstract ConfigurationFactory getConfigurationFactory();

    protected abstract boolean setupConfigurationFromContext(T configuration, ConfigurationContext context, Ref<PsiElement> sourceElement);

    public abstract boolean isConfigurationFromContext(T configuration, ConfigurationContext context);

    /** New settings set up from the context, or null when the context does not fit. */
    @SuppressWarnings("unchecked")
    public RunnerAndConfigurationSettings createConfigurationFromContext(ConfigurationContext context) {
        if (context.getProject() == null) return null;
        RunnerAndConfigurationSettings settings = RunManager.getInstance(context.getProject())
                .createConfiguration("", getConfigurationFactory());
        Ref<PsiElement> source = new Ref<>(context.getPsiLocation());
        return setupConfigurationFromContext((T) settings.getConfiguration(), context, source) ? settings : null;
    }
}
