/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.process;

/** Pseudo-terminal settings, kept as a value only: processes here always run with pipes. */
public final class LocalPtyOptions {
    public static final Companion Companion = new Companion();

    private LocalPtyOptions() {}

    public Builder builder() { return new Builder(); }

    public static final class Companion {
        private Companion() {}

        public LocalPtyOptions defaults() { return new LocalPtyOptions(); }
    }

    public static final class Builder {
        private Builder() {}

        public Builder consoleMode(boolean value) { return this; }

        public Builder useCygwinLaunch(boolean value) { return this; }

        public Builder initialColumns(int value) { return this; }

        public LocalPtyOptions build() { return new LocalPtyOptions(); }
    }
}
