/*
 * Shows an animated spinner at the end of a running process's console output. A process listener
 * moves the start and termination events onto the event dispatch thread. Start creates an Alarm
 * that runs a self-rescheduling request every 300 ms. Each run places, advances or removes a
 * single inline spinner after the last completed line. Stop removes the spinner and cancels and
 * disposes the alarm.
 */
package com.obriro.nodejs.console;

import com.obriro.nodejs.console.ui.ProgressRenderer;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.InlayModel;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.Alarm;
import com.intellij.util.concurrency.ThreadingAssertions;

import org.jetbrains.annotations.NotNull;

public final class ConsoleProgress {
  /**
   * Delay before the spinner first appears and between its frames; each run re-arms the request
   * with it.
   */
  private static final long DELAY_MILLIS = 300L;

  private final ConsoleViewImpl consoleView;

  private Alarm alarm;

  /**
   * Advances once per frame to pick the next spinner character.
   */
  private int counter = 0;

  /**
   * The single spinner inlay currently in the editor, or null when none is shown.
   */
  private Inlay<?> currentInlay;

  /**
   * Document length when the inlay was placed; if the length is unchanged, the output has not
   * grown since then.
   */
  private int currentDocumentLength;

  /**
   * A process that has already terminated gets no listener, so no spinner is ever shown for it.
   */
  private ConsoleProgress(@NotNull ConsoleViewImpl consoleViewImpl, @NotNull ProcessHandler processHandler) {
    this.consoleView = consoleViewImpl;
    if (processHandler.isProcessTerminated())
      return;
    processHandler.addProcessListener(new ConsoleProcessListener(this));
  }

  /**
   * Other ConsoleView types are ignored, because the request needs the ConsoleViewImpl editor.
   */
  public static void install(@NotNull ConsoleView consoleView, @NotNull ProcessHandler processHandler) {
    if (consoleView instanceof ConsoleViewImpl consoleViewImpl)
      new ConsoleProgress(consoleViewImpl, processHandler);
  }

  /**
   * Cycles through four characters; for example counter 6 gives index 2, which is '|', and the
   * counter then moves to 7.
   */
  private char nextProgressChar() {
    return "-\\|/".charAt(this.counter++ % 4);
  }

  private void start() {
    ThreadingAssertions.assertEventDispatchThread();
    // A non-null alarm means the request chain already exists, so a repeated start does not launch
    // a second one.
    if (this.alarm != null)
      return;
    // The same renderer is reused for every frame; later frames only change its character.
    ProgressRenderer progressRenderer = new ProgressRenderer(nextProgressChar());
    this.alarm = new Alarm();
    this.alarm.addRequest(new RunnableRequest(this, progressRenderer), DELAY_MILLIS, ModalityState.any());
  }

  private void hideProgress() {
    if (this.currentInlay != null) {
      // Disposing the inlay removes it from the editor; clearing the field makes the next request
      // create a fresh one.
      Disposer.dispose(this.currentInlay);
      this.currentInlay = null;
    }
  }

  private void stop() {
    ThreadingAssertions.assertEventDispatchThread();
    hideProgress();
    if (this.alarm != null) {
      this.alarm.cancelAllRequests();
      Disposer.dispose(this.alarm);
    }
  }

  private static class ConsoleProcessListener extends ProcessAdapter {
    private final ConsoleProgress consoleProgress;

    /**
     * Process events may arrive off the event dispatch thread, where start and stop assert they
     * run; any modality lets them run even while a modal dialog is open.
     */
    public void startNotified(@NotNull ProcessEvent processEvent) {
      ApplicationManager.getApplication().invokeLater(this.consoleProgress::start, ModalityState.any());
    }

    public void processTerminated(@NotNull ProcessEvent processEvent) {
      ApplicationManager.getApplication().invokeLater(this.consoleProgress::stop, ModalityState.any());
    }

    public ConsoleProcessListener(ConsoleProgress consoleProgress) {
      this.consoleProgress = consoleProgress;
    }
  }

  private record RunnableRequest(ConsoleProgress consoleProgress, ProgressRenderer progressRenderer) implements Runnable {
    public void run() {
      Editor editor = this.consoleProgress.consoleView.getEditor();
      // If the editor is missing or disposed, nothing is drawn, but the request is still re-armed
      // below.
      if (editor != null && !editor.isDisposed()) {
        Document document = editor.getDocument();
        int textLength = document.getTextLength();
        // The spinner is shown only after a completed line; it is re-created when the output grows
        if (textLength > 0 && document.getImmutableCharSequence().charAt(textLength - 1) == '\n') {
          // Same length and an existing inlay: only the character changes, and the inlay is
          // refreshed in place.
          if (textLength == this.consoleProgress.currentDocumentLength && this.consoleProgress.currentInlay != null) {
            this.progressRenderer.setProgressChar(this.consoleProgress.nextProgressChar());
            this.consoleProgress.currentInlay.update();
            this.consoleProgress.currentInlay.repaint();
          } else {
            // The output has changed, so the old inlay is replaced by a new one at the new end;
            // for example "ok\n" has length 3, so the spinner sits at offset 3.
            this.consoleProgress.currentDocumentLength = textLength;
            this.consoleProgress.hideProgress();
            InlayModel inlayModel = editor.getInlayModel();
            this.progressRenderer.setProgressChar(this.consoleProgress.nextProgressChar());
            this.consoleProgress.currentInlay = inlayModel.addInlineElement(textLength, this.progressRenderer);
          } 
        } else {
          // An empty document or an unfinished last line gets no spinner.
          this.consoleProgress.hideProgress();
        } 
      } 
      // The request re-arms itself; the cycle ends only when stop cancels the alarm's requests.
      this.consoleProgress.alarm.addRequest(this, ConsoleProgress.DELAY_MILLIS, ModalityState.any());
    }
  }
}
