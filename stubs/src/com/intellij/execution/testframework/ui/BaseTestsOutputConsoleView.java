/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.testframework.ui;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;

import javax.swing.JComponent;

/** A test console: prints through a plain console to standard output. */
public abstract class BaseTestsOutputConsoleView implements ConsoleView {
    private final TestConsoleProperties properties;
    private final ConsoleViewImpl console;

    protected BaseTestsOutputConsoleView(TestConsoleProperties properties) {
        this.properties = properties;
        this.console = new ConsoleViewImpl(properties.getProject(), true);
    }

    public TestConsoleProperties getProperties() {
        return properties;
    }

    protected ConsoleViewImpl getConsole() {
        return console;
    }

    @Override
    public void print(String text, ConsoleViewContentType contentType) {
        console.print(text, contentType);
    }

    @Override
    public void clear() {
        console.clear();
    }

    @Override
    public void attachToProcess(ProcessHandler processHandler) {
        console.attachToProcess(processHandler);
    }

    @Override
    public void addMessageFilter(Filter filter) {
        console.addMessageFilter(filter);
    }

    @Override
    public int getContentSize() {
        return console.getContentSize();
    }

    @Override
    public JComponent getComponent() {
        return console.getComponent();
    }

    @Override
    public JComponent getPreferredFocusableComponent() {
        return console.getPreferredFocusableComponent();
    }

    @Override
    public void dispose() {
        console.dispose();
    }
}
