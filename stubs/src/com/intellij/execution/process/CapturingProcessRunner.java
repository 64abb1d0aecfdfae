/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.process;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Key;

/** Starts a handler, collects its stdout/stderr and waits for the exit within a time limit. */
public class CapturingProcessRunner {
    private final ProcessHandler handler;
    private final ProcessOutput output = new ProcessOutput();

    public CapturingProcessRunner(ProcessHandler handler) {
        this.handler = handler;
        handler.addProcessListener(new ProcessListener() {
            @Override
            public void onTextAvailable(ProcessEvent event, Key outputType) {
                if (outputType == ProcessOutputTypes.STDOUT) output.appendStdout(event.getText());
                else if (outputType == ProcessOutputTypes.STDERR) output.appendStderr(event.getText());
            }
        });
    }

    /** @param timeoutMillis a negative value waits without limit */
    public ProcessOutput runProcess(int timeoutMillis, boolean destroyOnTimeout) {
        handler.startNotify();
        boolean done = timeoutMillis < 0 ? handler.waitFor() : handler.waitFor(timeoutMillis);
        return finish(done, destroyOnTimeout);
    }

    public ProcessOutput runProcess(ProgressIndicator indicator, int timeoutMillis, boolean destroyOnTimeout) {
        handler.startNotify();
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!handler.waitFor(100)) {
            if (indicator != null && indicator.isCanceled()) {
                handler.destroyProcess();
                // On cancel the output comes back with exit code -1 and no flag set, unlike the
                // platform runner, which marks the output as cancelled.
                return output;
            }
            if (timeoutMillis >= 0 && System.currentTimeMillis() > deadline) return finish(false, destroyOnTimeout);
        }
        return finish(true, destroyOnTimeout);
    }

    private ProcessOutput finish(boolean done, boolean destroyOnTimeout) {
        if (done) {
            Integer code = handler.getExitCode();
            output.setExitCode(code == null ? -1 : code);
        } else {
            output.setTimeout();
            if (destroyOnTimeout) handler.destroyProcess();
        }
        return output;
    }
}
