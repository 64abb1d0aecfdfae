/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.testframework.sm.runner.ui;

import com.intellij.execution.testframework.sm.runner.SMTestProxy;

/** The results tree of a test run. */
public class SMTestRunnerResultsForm {
    private final SMTestProxy.SMRootTestProxy root;
    private final TreeBuilder treeBuilder;

    public SMTestRunnerResultsForm(SMTestProxy.SMRootTestProxy root) {
        this.root = root;
        this.treeBuilder = new TreeBuilder(new TreeStructure(root));
    }

    public SMTestProxy.SMRootTestProxy getTestsRootNode() {
        return root;
    }

    public TreeBuilder getTreeBuilder() {
        return treeBuilder;
    }

    public void dispose() {
        treeBuilder.disposed = true;
    }

    public static final class TreeStructure {
        private final SMTestProxy.SMRootTestProxy root;

        TreeStructure(SMTestProxy.SMRootTestProxy root) {
            this.root = root;
        }

        public SMTestProxy.SMRootTestProxy getRootElement() {
            return root;
        }
    }

    /** Drives the shown tree; with output on standard output the tree is printed when the run ends. */
    public static final class TreeBuilder {
        private final TreeStructure structure;
        private volatile boolean disposed;

        TreeBuilder(TreeStructure structure) {
            this.structure = structure;
        }

        public TreeStructure getTreeStructure() {
            return structure;
        }

        public boolean isDisposed() {
            return disposed;
        }

        public void updateFromRoot() {
        }
    }
}
