package com.obriro.nodejs.test.jest;

import com.obriro.nodejs.NodeJsBundle;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.icons.AllIcons;

/**
 * Toolbar action that runs the selected Jest test tree node in Debug mode.
 */
public class JestTreeDebugAction extends JestTreeRunAction {

    /**
     * Creates a Debug action targeting DefaultDebugExecutor.
     */
    public JestTreeDebugAction() {
        super(DefaultDebugExecutor.getDebugExecutorInstance(),
              "jest.test.tree.debug.text",
              NodeJsBundle.message("jest.test.tree.debug"),
              NodeJsBundle.message("jest.test.tree.debug.tooltip"),
              AllIcons.Actions.StartDebugger);
    }
}
