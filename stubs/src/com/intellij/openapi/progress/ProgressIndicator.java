/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.progress;

/** Progress of a piece of work: texts, fraction, and a cancel flag the work checks. */
public interface ProgressIndicator {
    void start();

    void stop();

    boolean isRunning();

    void cancel();

    boolean isCanceled();

    void setText(String text);

    String getText();

    void setText2(String text);

    String getText2();

    double getFraction();

    void setFraction(double fraction);

    void setIndeterminate(boolean indeterminate);

    boolean isIndeterminate();

    default void checkCanceled() {
        if (isCanceled()) throw new ProcessCanceledException();
    }
}
