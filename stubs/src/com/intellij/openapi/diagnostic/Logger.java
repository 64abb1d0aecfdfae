/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.diagnostic;

/**
 * Writes log lines to standard error: warnings and errors always, info and debug when the system
 * property idea.log.level is "info" or "debug".
 */
public class Logger {
    /**
     * The level comes from one system property read once at class load, whereas IntelliJ sets
     * levels per category through its logging configuration.
     */
    private static final String LEVEL = System.getProperty("idea.log.level", "warn");
    private final String category;

    protected Logger(String category) {
        this.category = category;
    }

    public static Logger getInstance(Class<?> cl) {
        // The category is the class's simple name, so classes with the same simple name share one,
        // whereas IntelliJ uses "#" followed by the fully qualified name.
        return new Logger(cl.getSimpleName());
    }

    public static Logger getInstance(String category) {
        return new Logger(category.substring(category.lastIndexOf('.') + 1));
    }

    public boolean isDebugEnabled() {
        return LEVEL.equals("debug");
    }

    public void debug(String message) {
        if (isDebugEnabled()) print("DEBUG", message, null, false);
    }

    public void debug(String message, Throwable t) {
        if (isDebugEnabled()) print("DEBUG", message, t, false);
    }

    public void info(String message) {
        if (isDebugEnabled() || LEVEL.equals("info")) print("INFO", message, null, false);
    }

    public void warn(String message) {
        print("WARN", message, null, false);
    }

    public void warn(Throwable t) {
        print("WARN", null, t, false);
    }

    public void warn(String message, Throwable t) {
        print("WARN", message, t, false);
    }

    public void error(Throwable t) {
        print("ERROR", null, t, true);
    }

    public void error(String message, Throwable t) {
        print("ERROR", message, t, true);
    }

    public boolean assertTrue(boolean value, Object message) {
        if (!value) print("ERROR", "Assertion failed: " + message, null, true);
        return value;
    }

    private void print(String level, String message, Throwable t, boolean stack) {
        StringBuilder line = new StringBuilder(level).append(" [").append(category).append("] ");
        if (message != null) line.append(message);
        if (t != null) line.append(message != null ? ": " : "").append(t);
        synchronized (System.err) {
            System.err.println(line);
            if (t != null && (stack || isDebugEnabled())) t.printStackTrace();
        }
    }
}
