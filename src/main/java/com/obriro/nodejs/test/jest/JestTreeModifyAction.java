package com.obriro.nodejs.test.jest;

import com.obriro.nodejs.NodeJsBundle;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.RunDialog;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the run configuration dialog pre-filled from the selected Jest test tree node.
 */
public class JestTreeModifyAction extends JestTreeRunAction {

    /**
     * Creates a Modify action targeting the Run executor.
     */
    public JestTreeModifyAction() {
        super(DefaultRunExecutor.getRunExecutorInstance(),
              "jest.test.tree.modify",
              NodeJsBundle.message("jest.test.tree.modify"),
              NodeJsBundle.message("jest.test.tree.modify.tooltip"),
              null);
    }

    /**
     * Builds a run configuration from the selected test node and lets the user
     * edit it; when the dialog is confirmed it is stored as a temporary configuration.
     */
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        SMTestProxy testProxy = project == null ? null : getSelectedTest(e);
        if (project == null || testProxy == null) {
            return;
        }

        JestTestRunConfiguration configuration = createConfiguration(project, testProxy);
        RunManager runManager = RunManager.getInstance(project);
        RunnerAndConfigurationSettings settings =
                runManager.createConfiguration(configuration, configuration.getFactory());
        settings.setEditBeforeRun(false);
        if (RunDialog.editConfiguration(project, settings, NodeJsBundle.message("jest.test.tree.modify"), null)) {
            runManager.setTemporaryConfiguration(settings);
        }
    }
}
