/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.process;

/** Pseudo-terminal settings, kept as a value only: processes here always run with pipes. */
public final class LocalPtyOptions {
    public static final Companion Companion = new Companion();

    private final boolean consoleMode;
    private final boolean useCygwinLaunch;
    private final int initialColumns;

    private LocalPtyOptions(boolean consoleMode, boolean useCygwinLaunch, int initialColumns) {
        this.consoleMode = consoleMode;
        this.useCygwinLaunch = useCygwinLaunch;
        this.initialColumns = initialColumns;
    }

    public Builder builder() { return new Builder(consoleMode, useCygwinLaunch, initialColumns); }

    @Override
    public String toString() {
        return "LocalPtyOptions(consoleMode=" + consoleMode + ", useCygwinLaunch=" + useCygwinLaunch
                + ", initialColumns=" + initialColumns + ")";
    }

    public static final class Companion {
        private Companion() {}

        public LocalPtyOptions defaults() { return new LocalPtyOptions(true, false, -1); }
    }

    public static final class Builder {
        private boolean consoleMode;
        private boolean useCygwinLaunch;
        private int initialColumns;

        private Builder(boolean consoleMode, boolean useCygwinLaunch, int initialColumns) {
            this.consoleMode = consoleMode;
            this.useCygwinLaunch = useCygwinLaunch;
            this.initialColumns = initialColumns;
        }

        public Builder consoleMode(boolean value) { consoleMode = value; return this; }

        public Builder useCygwinLaunch(boolean value) { useCygwinLaunch = value; return this; }

        public Builder initialColumns(int value) { initialColumns = value; return this; }

        public LocalPtyOptions build() { return new LocalPtyOptions(consoleMode, useCygwinLaunch, initialColumns); }
    }
}
