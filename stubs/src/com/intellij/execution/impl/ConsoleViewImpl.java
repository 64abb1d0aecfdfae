/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.impl;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A console that prints to standard output, line by line, with its filters applied:
 * the targets of the links a filter finds are shown after the line, as "[link: target]".
 */
public class ConsoleViewImpl implements ConsoleView {
    /** Keeps lines of consoles running at the same time from mixing. */
    private static final Object OUT_LOCK = new Object();
    private static final java.util.regex.Pattern ANSI = java.util.regex.Pattern.compile("\u001B\\[[;?\\d]*[A-Za-z]");

    private final List<Filter> filters = new CopyOnWriteArrayList<>();
    private final Map<ConsoleViewContentType, StringBuilder> pending = new LinkedHashMap<>();
    private int contentSize;
    private JComponent component;

    /**
     * Both arguments are ignored in this stub, unlike the IntelliJ Platform console, which keeps
     * the project and uses viewer to decide whether typed input is accepted.
     */
    public ConsoleViewImpl(Project project, boolean viewer) {
    }

    @Override
    public void print(String text, ConsoleViewContentType contentType) {
        if (text == null || text.isEmpty()) return;
        text = ANSI.matcher(text).replaceAll(""); // colours are shown, not their escape codes
        List<String> lines = new ArrayList<>();
        synchronized (this) {
            contentSize += text.length();
            StringBuilder buffer = pending.computeIfAbsent(contentType, t -> new StringBuilder());
            buffer.append(text.replace("\r\n", "\n"));
            int nl;
            while ((nl = buffer.indexOf("\n")) >= 0) {
                lines.add(buffer.substring(0, nl + 1));
                buffer.delete(0, nl + 1);
            }
        }
        for (String line : lines) printLine(line, contentType);
    }

    /** Prints what is left of unfinished lines. */
    public void flush() {
        Map<ConsoleViewContentType, String> rest = new LinkedHashMap<>();
        synchronized (this) {
            pending.forEach((type, buffer) -> {
                if (buffer.length() > 0) rest.put(type, buffer + "\n");
                buffer.setLength(0);
            });
        }
        rest.forEach((type, line) -> printLine(line, type));
    }

    protected void printLine(String line, ConsoleViewContentType contentType) {
        StringBuilder links = new StringBuilder();
        for (Filter filter : filters) {
            Filter.Result result;
            try {
                result = filter.applyFilter(line, line.length());
            } catch (RuntimeException e) {
                continue;
            }
            if (result == null) continue;
            for (Filter.ResultItem item : result.getResultItems()) {
                HyperlinkInfo info = item.getHyperlinkInfo();
                if (info != null) links.append(" [link: ").append(info).append(']');
            }
        }
        String text = line.endsWith("\n") ? line.substring(0, line.length() - 1) : line;
        PrintStream out = System.out;
        synchronized (OUT_LOCK) {
            out.println(links.length() == 0 ? text : text + " " + links.toString().trim());
            out.flush();
        }
    }

    @Override
    public void clear() {
        synchronized (this) {
            contentSize = 0;
            pending.clear();
        }
    }

    @Override
    public void attachToProcess(ProcessHandler processHandler) {
        processHandler.addProcessListener(new ProcessListener() {
            @Override
            public void onTextAvailable(ProcessEvent event, Key outputType) {
                print(event.getText(), ConsoleViewContentType.getConsoleViewType(outputType));
            }

            @Override
            public void processTerminated(ProcessEvent event) {
                flush();
                // This stub prints the exit-code line itself when the process ends, unlike the
                // platform console, where that line comes from a separate process-terminated
                // listener.
                print("\nProcess finished with exit code " + event.getExitCode() + "\n", ConsoleViewContentType.SYSTEM_OUTPUT);
            }
        });
    }

    @Override
    public void addMessageFilter(Filter filter) {
        filters.add(filter);
    }

    @Override
    public synchronized int getContentSize() {
        return contentSize;
    }

    /** This console has no editor: it prints to standard output. */
    public Editor getEditor() {
        return null;
    }

    @Override
    public synchronized JComponent getComponent() {
        // An empty panel that nothing printed ever shows in, unlike the platform console, whose
        // component holds its editor.
        if (component == null) component = new JPanel();
        return component;
    }

    @Override
    public JComponent getPreferredFocusableComponent() {
        return getComponent();
    }

    @Override
    public void dispose() {
        flush();
    }
}
