/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.testframework.sm.runner;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Reads TeamCity service messages ({@code ##teamcity[name attr='value' ...]}) into a tree of {@link SMTestProxy}
 * nodes and reports each change to a listener.
 */
public class ServiceMessagesProcessor {
    private static final String PREFIX = "##teamcity[";

    private final SMTestProxy.SMRootTestProxy root;
    private final SMTRunnerEventsListener events;
    private final Consumer<String> printer;
    private final Deque<SMTestProxy> suites = new ArrayDeque<>();
    private final Deque<SMTestProxy> treeSuites = new ArrayDeque<>();
    /**
     * Tests are keyed by name alone, and flowId, nodeId and parentNodeId are never read, unlike
     * the platform's converter. Two tests with the same name running at once therefore share one
     * entry, and the later start replaces the earlier one.
     */
    private final Map<String, SMTestProxy> runningTests = new HashMap<>();
    /** Nodes announced while the tree was built ahead of the run, not yet taken over by a run event. */
    private final Set<SMTestProxy> announced = Collections.newSetFromMap(new IdentityHashMap<>());

    public ServiceMessagesProcessor(SMTestProxy.SMRootTestProxy root, SMTRunnerEventsListener events, Consumer<String> printer) {
        this.root = root;
        this.events = events;
        this.printer = printer;
    }

    /** Handles one output line; returns false when it is not a service message. */
    public synchronized boolean processLine(String line) {
        int start = line.indexOf(PREFIX);
        String text = start < 0 ? "" : line.substring(start).strip();
        if (!text.endsWith("]")) return false;
        String body = text.substring(PREFIX.length(), text.length() - 1);
        int space = body.indexOf(' ');
        String name = space < 0 ? body : body.substring(0, space);
        Map<String, String> attrs = parseAttributes(space < 0 ? "" : body.substring(space + 1));
        if (attrs == null) return false;
        if (!line.substring(0, start).isBlank()) printer.accept(line.substring(0, start) + "\n");
        handle(name, attrs);
        return true;
    }

    static Map<String, String> parseAttributes(String s) {
        Map<String, String> attrs = new LinkedHashMap<>();
        int i = 0, n = s.length();
        while (i < n) {
            while (i < n && Character.isWhitespace(s.charAt(i))) i++;
            if (i >= n) break;
            String key = "";
            if (s.charAt(i) != '\'') {
                int eq = s.indexOf('=', i);
                if (eq < 0) return null;
                key = s.substring(i, eq).trim();
                i = eq + 1;
            }
            if (i >= n || s.charAt(i) != '\'') return null;
            StringBuilder value = new StringBuilder();
            i++;
            while (i < n && s.charAt(i) != '\'') {
                char c = s.charAt(i++);
                if (c == '|' && i < n) {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n' -> value.append('\n');
                        case 'r' -> value.append('\r');
                        case 'x' -> value.append('\u0085');
                        case 'l' -> value.append('\u2028');
                        case 'p' -> value.append('\u2029');
                        case '0' -> {
                            if (i + 5 <= n && s.charAt(i) == 'x') {
                                value.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                                i += 5;
                            } else {
                                value.append('0');
                            }
                        }
                        default -> value.append(e);
                    }
                } else {
                    value.append(c);
                }
            }
            if (i >= n) return null;
            i++;
            attrs.put(key, value.toString());
        }
        return attrs;
    }

    private void handle(String message, Map<String, String> a) {
        String name = a.getOrDefault("name", "");
        switch (message) {
            case "testSuiteStarted" -> {
                SMTestProxy suite = findOrAdd(current(), name, true, a);
                suite.setSuiteStarted();
                suites.push(suite);
                fire(l -> l.onSuiteStarted(suite));
            }
            case "testSuiteFinished" -> {
                SMTestProxy suite = popSuite(suites, name);
                if (suite != null) {
                    suite.setFinished();
                    fire(l -> l.onSuiteFinished(suite));
                }
            }
            case "testStarted" -> {
                SMTestProxy test = findOrAdd(current(), name, false, a);
                test.setStarted();
                runningTests.put(name, test);
                fire(l -> l.onTestStarted(test));
            }
            // Only message, details and error are read. The expected and actual attributes are
            // ignored, so no comparison failure is built as the platform does.
            case "testFailed" -> {
                SMTestProxy test = test(name, a);
                test.setTestFailed(a.get("message"), a.get("details"), "true".equals(a.get("error")));
                fire(l -> l.onTestFailed(test));
            }
            case "testIgnored" -> {
                SMTestProxy test = test(name, a);
                test.setTestIgnored(a.get("message"));
                fire(l -> l.onTestIgnored(test));
            }
            case "testFinished" -> {
                SMTestProxy started = runningTests.remove(name);
                SMTestProxy test = started != null ? started : test(name, a);
                test.setFinished();
                parseLong(a.get("duration"), test::setDuration);
                fire(l -> l.onTestFinished(test));
            }
            // Output goes to the shared console printer and is not attached to a test node, unlike
            // the platform, which records it on the running test.
            case "testStdOut", "testStdErr" -> {
                String out = a.getOrDefault("out", "");
                printer.accept(out.endsWith("\n") ? out : out + "\n");
            }
            case "testCount" -> parseLong(a.get("count"), c -> fire(l -> l.onTestsCountInSuite((int) (long) c)));
            case "suiteTreeStarted" -> {
                SMTestProxy suite = new SMTestProxy(name, true, a.get("locationHint"), a.get("metainfo"));
                treeCurrent().addChild(suite);
                announced.add(suite);
                treeSuites.push(suite);
                fire(l -> l.onSuiteTreeStarted(suite));
            }
            case "suiteTreeEnded" -> popSuite(treeSuites, name);
            case "suiteTreeNode" -> {
                SMTestProxy test = new SMTestProxy(name, false, a.get("locationHint"), a.get("metainfo"));
                treeCurrent().addChild(test);
                announced.add(test);
                fire(l -> l.onSuiteTreeNodeAdded(test));
            }
            case "treeEnded" -> {
                treeSuites.clear();
                fire(l -> l.onBuildTreeEnded(root));
            }
            case "message" -> {
                String t = a.getOrDefault("text", "");
                printer.accept(t.endsWith("\n") ? t : t + "\n");
            }
            default -> {
            }
        }
    }

    public synchronized void start() {
        root.setSuiteStarted();
        fire(l -> l.onTestingStarted(root));
    }

    /** Ends the run: what is still running is marked terminated. */
    public synchronized void finish() {
        root.setFinished();
        root.setTerminated();
        suites.clear();
        runningTests.clear();
        fire(l -> l.onTestingFinished(root));
    }

    private void fire(Consumer<SMTRunnerEventsListener> event) {
        try {
            event.accept(events);
        } catch (RuntimeException e) {
            System.err.println("Test event listener failed: " + e);
        }
    }

    private SMTestProxy current() {
        return suites.isEmpty() ? root : suites.peek();
    }

    private SMTestProxy treeCurrent() {
        return treeSuites.isEmpty() ? root : treeSuites.peek();
    }

    /** The running test of that name, or a new one in the current suite (failure or skip without start). */
    private SMTestProxy test(String name, Map<String, String> a) {
        SMTestProxy test = runningTests.get(name);
        return test != null ? test : findOrAdd(current(), name, false, a);
    }

    /** A node announced while the tree was built and not run yet is taken over; otherwise a new node is added. */
    private SMTestProxy findOrAdd(SMTestProxy parent, String name, boolean suite, Map<String, String> a) {
        String location = a.get("locationHint");
        for (SMTestProxy child : parent.getChildren()) {
            if (child.isSuite() == suite && child.getName().equals(name) && announced.contains(child)
                    && (location == null || child.getLocationUrl() == null || location.equals(child.getLocationUrl()))) {
                announced.remove(child);
                return child;
            }
        }
        SMTestProxy proxy = new SMTestProxy(name, suite, location, a.get("metainfo"));
        parent.addChild(proxy);
        return proxy;
    }

    private static SMTestProxy popSuite(Deque<SMTestProxy> stack, String name) {
        for (SMTestProxy s : stack) {
            if (s.getName().equals(name)) {
                while (stack.peek() != s) stack.pop();
                return stack.pop();
            }
        }
        return null;
    }

    private static void parseLong(String value, Consumer<Long> target) {
        if (value == null) return;
        try {
            target.accept(Long.parseLong(value.trim()));
        } catch (NumberFormatException ignored) {
        }
    }
}
