/*
 * Holds the pty and process-output-reader settings for launching a Node process, with a
 * hand-written builder. defaultPtyOptions fills in only the pty part and leaves
 * processReaderOptions null; a null ptyOptions means no pty is used.
 */
package com.obriro.nodejs.boilerplate;

import com.intellij.execution.process.LocalPtyOptions;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.util.io.BaseOutputReader;
import com.intellij.util.ui.accessibility.ScreenReader;

import org.jetbrains.annotations.Nullable;

/**
 * @param ptyOptions {@code null} when pty facility cannot be used
 */
public record NodeTargetRunOptions(@Nullable LocalPtyOptions ptyOptions,
                                   @Nullable BaseOutputReader.Options processReaderOptions) {
    /**
     * A pty is set up only when the caller asks for it and shouldUsePty agrees; it uses console
     * mode off, no Cygwin launch and 120 initial columns.
     */
    public static NodeTargetRunOptions defaultPtyOptions(boolean initPtyOptions) {
        LocalPtyOptions ptyOptions = null;
        if (initPtyOptions && NodeTargetRunOptions.shouldUsePty()) {
            ptyOptions = LocalPtyOptions.Companion.defaults().builder()
                    .consoleMode(false)
                    .useCygwinLaunch(false)
                    .initialColumns(120)
                    .build();
        }
        return NodeTargetRunOptions.builder().ptyOptions(ptyOptions).build();
    }

    private static boolean shouldUsePty() {
        // True when the "nodejs.console.use.terminal" registry flag is on (true if the key is
        // missing) and no screen reader is active.
        return Registry.Companion.is("nodejs.console.use.terminal", true) && !ScreenReader.isActive();
    }

    public static NodeTargetRunOptionsBuilder builder() {
        return new NodeTargetRunOptionsBuilder();
    }

    /**
     * Both fields start null; build copies their current values into a new record, so one builder
     * can produce several records.
     */
    public static class NodeTargetRunOptionsBuilder {
        private LocalPtyOptions ptyOptions;
        private BaseOutputReader.Options processReaderOptions;

        NodeTargetRunOptionsBuilder() {
        }

        public NodeTargetRunOptionsBuilder ptyOptions(@Nullable LocalPtyOptions ptyOptions) {
            this.ptyOptions = ptyOptions;
            return this;
        }

        public NodeTargetRunOptionsBuilder processReaderOptions(@Nullable BaseOutputReader.Options processReaderOptions) {
            this.processReaderOptions = processReaderOptions;
            return this;
        }

        public NodeTargetRunOptions build() {
            return new NodeTargetRunOptions(this.ptyOptions, this.processReaderOptions);
        }

        public String toString() {
            return "NodeTargetRunOptions.NodeTargetRunOptionsBuilder(ptyOptions=" + this.ptyOptions
                    + ", processReaderOptions=" + this.processReaderOptions + ")";
        }
    }
}
