/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.JComponent;

/** A run tab's layout; its contents are not kept (output goes to standard output). */
public class RunnerLayoutUi {
    public Content createContent(String contentId, JComponent component, String displayName, Icon icon, JComponent toFocus) {
        return new Content(contentId, component, displayName, toFocus);
    }

    public Content addContent(Content content) {
        return content;
    }

    public record Content(String id, JComponent component, String displayName, JComponent toFocus) {
    }

    public static final class Factory {
        private Factory() {
        }

        public static Factory getInstance(Project project) {
            return new Factory();
        }

        public RunnerLayoutUi create(String runnerId, String runnerTitle, String sessionName, Disposable parent) {
            return new RunnerLayoutUi();
        }
    }
}
