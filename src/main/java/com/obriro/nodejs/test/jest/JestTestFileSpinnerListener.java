/*
 * Follows one test run's events to move pending Jest file nodes into the started state and to
 * repaint the results tree once it is built. The root taken from the results form at construction
 * identifies that run; both callbacks compare against it by identity and ignore events from any
 * other tree.
 */
package com.obriro.nodejs.test.jest;

import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsAdapter;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.execution.testframework.sm.runner.ui.SMTestRunnerResultsForm;
import com.intellij.openapi.application.ApplicationManager;

import org.jetbrains.annotations.NotNull;

/**
 * 将当前运行树中处于 {@code "pending"} 状态的 Jest 文件节点标记为已开始，
 * 并在树构建完成后刷新结果树。
 */
public class JestTestFileSpinnerListener extends SMTRunnerEventsAdapter {
    /** 用于驱动树更新的结果表单/树构建器。 */
    @NotNull
    private final SMTestRunnerResultsForm resultsForm;

    /** 树根节点，用于只处理属于当前运行的节点。 */
    @NotNull
    private final SMTestProxy treeRoot;

    /**
     * 为指定的结果表单创建监听器。
     *
     * @param resultsForm 表单，其树构建器将被刷新
     */
    public JestTestFileSpinnerListener(@NotNull SMTestRunnerResultsForm resultsForm) {
        this.resultsForm = resultsForm;
        // The tree builder must already hold its root when the listener is constructed, because
        // the root is captured only once.
        this.treeRoot = resultsForm.getTreeBuilder().getTreeStructure().getRootElement();
    }

    /**
     * 当套件树开始时触发。
     *
     * @param suite 刚开始的套件
     */
    @Override
    public void onSuiteTreeStarted(@NotNull SMTestProxy suite) {
        // Only act on file frames with metainfo "pending" that belong to this run's tree.
        if (JestTestTreeNodes.isFileFrame(suite)
                && "pending".equals(suite.getMetainfo())
                && rootOf(suite) == treeRoot) {
            // Only file frames whose metainfo is exactly "pending" are moved into the started
            // state; other suites are left as reported.
            suite.setSuiteStarted();
        }
    }

    /**
     * 当测试结果树构建完成时触发，随后在 UI 线程上从根节点刷新树。
     *
     * @param testsRootProxy 结果根代理
     */
    @Override
    public void onBuildTreeEnded(SMTestProxy.@NotNull SMRootTestProxy testsRootProxy) {
        // Identity comparison ignores tree-build events from other runs that share the same event
        // stream.
        if (testsRootProxy != treeRoot) return;
        // Refresh the tree on the UI thread unless the tree builder was already disposed.
        ApplicationManager.getApplication().invokeLater(() -> {
            // The refresh runs later on the UI thread, by which time the form may have been
            // closed, so a disposed builder is skipped.
            if (!resultsForm.getTreeBuilder().isDisposed()) {
                resultsForm.getTreeBuilder().updateFromRoot();
            }
        });
    }

    /**
     * 沿父链向上遍历以找到测试树的根。
     *
     * @param proxy 要从中遍历的节点
     * @return {@code SMTestProxy} 树的根节点
     */
    @NotNull
    private static SMTestProxy rootOf(@NotNull SMTestProxy proxy) {
        var current = proxy;
        // The loop ends at the first node whose parent is null, which is always the tree root, and
        // takes steps in proportion to the node's depth.
        while (true) {
            SMTestProxy parent = current.getParent();
            if (parent == null) return current;
            current = parent;
        }
    }
}
