/*
 * Holds a started process handler together with the targeted command line and the target
 * environment it was built for, so a readable form of the command can be produced later.
 */
package com.obriro.nodejs.console;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetedCommandLine;
import com.intellij.openapi.diagnostic.Logger;

import org.jetbrains.annotations.NotNull;

public final class ProcessWithCmdLine {
  @NotNull
  private final OSProcessHandler processHandler;

  @NotNull
  private final TargetedCommandLine commandLine;

  @NotNull
  private final TargetEnvironment environment;

  @NotNull
  private static final Logger LOG = Logger.getInstance(ProcessWithCmdLine.class);

  public ProcessWithCmdLine(@NotNull OSProcessHandler osProcessHandler, @NotNull TargetedCommandLine targetedCommandLine, @NotNull TargetEnvironment targetEnvironment) {
    this.processHandler = osProcessHandler;
    this.commandLine = targetedCommandLine;
    this.environment = targetEnvironment;
  }

  @NotNull
  public OSProcessHandler getProcessHandler() {
    return this.processHandler;
  }

  @NotNull
  public TargetedCommandLine getCommandLine() {
    return this.commandLine;
  }

  /**
   * The text is computed on each call against the stored environment, and any ExecutionException
   * from that computation reaches the caller.
   */
  @NotNull
  public String getCommandLinePresentation() throws ExecutionException {
    return this.commandLine.getCommandPresentation(this.environment);
  }
}
