/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.testframework.sm.runner.ui;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsListener;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.execution.testframework.sm.runner.ServiceMessagesProcessor;
import com.intellij.execution.testframework.ui.BaseTestsOutputConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test console: service messages in the process output build the results tree (and are published on
 * {@link SMTRunnerEventsListener#TEST_STATUS}); other output is printed; the tree is printed when the process ends.
 */
public class SMTRunnerConsoleView extends BaseTestsOutputConsoleView {
    private final String testFrameworkName;
    /**
     * The platform's results form is a Swing panel with a tree and statistics; here it only holds
     * the root node, and nothing is drawn.
     */
    private final SMTestRunnerResultsForm resultsForm = new SMTestRunnerResultsForm(new SMTestProxy.SMRootTestProxy());

    public SMTRunnerConsoleView(TestConsoleProperties properties, String testFrameworkName) {
        super(properties);
        this.testFrameworkName = testFrameworkName;
    }

    public SMTestRunnerResultsForm getResultsViewer() {
        return resultsForm;
    }

    @Override
    public void attachToProcess(ProcessHandler processHandler) {
        Project project = getProperties().getProject();
        SMTRunnerEventsListener publisher = project == null ? new SMTRunnerEventsListener() { }
                : project.getMessageBus().syncPublisher(SMTRunnerEventsListener.TEST_STATUS);
        ServiceMessagesProcessor processor = new ServiceMessagesProcessor(resultsForm.getTestsRootNode(), publisher,
                text -> print(text, ConsoleViewContentType.NORMAL_OUTPUT));
        Map<ConsoleViewContentType, StringBuilder> pending = new LinkedHashMap<>();
        processHandler.addProcessListener(new ProcessListener() {
            @Override
            public void startNotified(ProcessEvent event) {
                processor.start();
            }

            @Override
            public void onTextAvailable(ProcessEvent event, Key outputType) {
                ConsoleViewContentType type = ConsoleViewContentType.getConsoleViewType(outputType);
                List<String> lines = new ArrayList<>();
                synchronized (pending) {
                    StringBuilder buffer = pending.computeIfAbsent(type, t -> new StringBuilder());
                    buffer.append(event.getText());
                    int nl;
                    while ((nl = buffer.indexOf("\n")) >= 0) {
                        lines.add(buffer.substring(0, nl + 1));
                        buffer.delete(0, nl + 1);
                    }
                }
                for (String line : lines) handleLine(processor, line, type);
            }

            @Override
            public void processTerminated(ProcessEvent event) {
                synchronized (pending) {
                    pending.forEach((type, rest) -> {
                        if (rest.length() > 0) handleLine(processor, rest + "\n", type);
                    });
                    pending.clear();
                }
                processor.finish();
                // The IntelliJ Platform shows test results in its tree panel; this stub instead
                // prints the tree as text to the console once the process has ended.
                printResults();
                print("\nProcess finished with exit code " + event.getExitCode() + "\n", ConsoleViewContentType.SYSTEM_OUTPUT);
                getConsole().flush();
            }
        });
        if (processHandler.isStartNotified()) processor.start();
    }

    private void handleLine(ServiceMessagesProcessor processor, String line, ConsoleViewContentType type) {
        if (!processor.processLine(line)) print(line, type);
    }

    /** Prints the tree with each node's outcome, then the counts of tests. */
    public void printResults() {
        StringBuilder out = new StringBuilder("\n" + testFrameworkName + " results:\n");
        int[] counts = new int[4];
        for (SMTestProxy child : sorted(resultsForm.getTestsRootNode())) appendNode(out, child, 1, counts);
        out.append(String.format("Tests: %d total; %d passed; %d failed; %d ignored%n",
                counts[0] + counts[1] + counts[2] + counts[3], counts[0], counts[1], counts[2]));
        print(out.toString(), ConsoleViewContentType.SYSTEM_OUTPUT);
    }

    private void appendNode(StringBuilder out, SMTestProxy node, int depth, int[] counts) {
        String indent = "  ".repeat(depth);
        String outcome = node.getOutcome();
        out.append(indent).append('[').append(outcome).append("] ").append(node.getName());
        if (node.getDuration() != null) out.append(" (").append(node.getDuration()).append(" ms)");
        out.append('\n');
        if (!node.isSuite()) {
            counts[node.isPassed() ? 0 : node.isDefect() ? 1 : node.isIgnored() ? 2 : 3]++;
        }
        for (String text : new String[] {node.getErrorMessage(), node.isDefect() ? node.getStacktrace() : null}) {
            if (text == null || text.isBlank()) continue;
            for (String line : text.strip().split("\r?\n")) out.append(indent).append("    ").append(line).append('\n');
        }
        for (SMTestProxy child : sorted(node)) appendNode(out, child, depth + 1, counts);
    }

    private List<SMTestProxy> sorted(SMTestProxy node) {
        List<SMTestProxy> children = node.getChildren();
        if (Boolean.TRUE.equals(getProperties().get(TestConsoleProperties.SORT_ALPHABETICALLY))) {
            children.sort(Comparator.comparing(SMTestProxy::getName, String.CASE_INSENSITIVE_ORDER));
        }
        return children;
    }

    @Override
    public void dispose() {
        resultsForm.dispose();
        super.dispose();
    }
}
