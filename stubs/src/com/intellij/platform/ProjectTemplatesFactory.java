/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.WizardContext;
import javax.swing.Icon;

/** Supplies project templates, sorted into groups. */
public abstract class ProjectTemplatesFactory {
    public abstract String[] getGroups();

    public abstract Icon getGroupIcon(String group);

    public abstract ProjectTemplate[] createTemplates(String group, WizardContext context);
}
