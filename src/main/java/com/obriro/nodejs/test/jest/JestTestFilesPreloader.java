package com.obriro.nodejs.test.jest;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.npx.NpxPackageDescriptor;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.obriro.nodejs.utils.LaunchUtils;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Discovers the test files selected for a Jest run so the Test Results tree can show every file
 * up front instead of growing one file at a time.
 *
 * <p>It runs {@code jest --listTests} through {@code npx} with the given scope arguments and
 * captures stdout (one absolute test-file path per line).
 */
/*
 * Discovery is only an optimization; every failure (npx missing, jest error, timeout, empty
 * listing, I/O error) makes it return null instead of throwing.
 */
public final class JestTestFilesPreloader {

  private static final Logger LOG = Logger.getInstance(JestTestFilesPreloader.class);

  /**
   * Name of the environment variable meant to carry the path of the temp file with the listed
   * test-file paths.
   */
  public static final String TEST_LIST_ENV = "OBRIRO_JEST_TEST_LIST_FILE";

  private static final int DISCOVERY_TIMEOUT_MILLIS = 30_000;

  private JestTestFilesPreloader() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }

  /**
   * Runs {@code jest --listTests} for the given scope and returns the selected test-file paths.
   *
   * @param workingDirectory run directory ({@code cwd}) of the listing process
   * @param interpreter      Node interpreter (used for its {@code npx} and PATH);
   *                         may be {@code null}, in which case nothing is listed
   * @param scopeArgs        scope arguments appended after {@code --listTests}
   * @return absolute {@link Path} to a temp file with one test-file path per line, or {@code null}
   *         when discovery is unavailable or finds no file
   */
  @Nullable
  public static Path listTestFiles(@Nullable String workingDirectory,
                                   @Nullable NodeJsLocalInterpreter interpreter,
                                   @NotNull List<String> scopeArgs) {
    return listTestFiles(workingDirectory, interpreter, scopeArgs, null);
  }

  @Nullable
  public static Path listTestFiles(@Nullable String workingDirectory,
                                   @Nullable NodeJsLocalInterpreter interpreter,
                                   @NotNull List<String> scopeArgs,
                                   @Nullable ProgressIndicator progressIndicator) {
    if (interpreter == null || StringUtil.isEmptyOrSpaces(workingDirectory)) {
      return null;
    }

    NodePackage npxPackage = NpxPackageDescriptor.getNpxBinaryFilePackage(interpreter);
    if (npxPackage == null) {
      LOG.debug("Jest file discovery skipped: npx not found for " + interpreter.getPresentableName());
      return null;
    }

    GeneralCommandLine commandLine = new GeneralCommandLine();
    commandLine.setExePath(npxPackage.getSystemDependentPath());
    commandLine.setWorkDirectory(workingDirectory);
    commandLine.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE);
    commandLine.addParameter("jest");
    commandLine.addParameter("--listTests");
    commandLine.addParameters(scopeArgs);
    // Put the interpreter's directory first on PATH so npx and Jest run with the selected Node.
    prependNodeDirToPath(commandLine, interpreter);

    try {
      ProcessOutput output = progressIndicator == null
        ? LaunchUtils.execute(commandLine, DISCOVERY_TIMEOUT_MILLIS)
        : LaunchUtils.execute(commandLine, progressIndicator, DISCOVERY_TIMEOUT_MILLIS);
      if (output.isTimeout()) {
        // A slow listing is given up on; the tree then fills in one file at a time.
        LOG.info("Jest file discovery timed out; the Test Results tree fills up file by file");
        return null;
      }
      if (output.getExitCode() != 0) {
        LOG.warn("Jest file discovery failed with exit code "
          + output.getExitCode() + ": " + StringUtil.first(output.getStderr().trim(), 500, true));
        return null;
      }

      return writeList(output.getStdoutLines());
    } catch (ExecutionException | IOException | InvalidPathException e) {
      LOG.warn("Jest file discovery failed", e);
      return null;
    }
  }

  private static void prependNodeDirToPath(@NotNull GeneralCommandLine commandLine,
                                           @NotNull NodeJsLocalInterpreter interpreter) {
    String nodeDir = PathUtil.getParentPath(interpreter.getInterpreterSystemDependentPath());
    if (StringUtil.isEmptyOrSpaces(nodeDir)) {
      return;
    }
    String path = EnvironmentUtil.getValue("PATH");
    commandLine.withEnvironment("PATH", StringUtil.isEmptyOrSpaces(path) ? nodeDir : nodeDir + File.pathSeparator + path);
  }

  /**
   * Writes the test-file paths parsed from {@code --listTests} stdout into a temp file, one per
   * line. Returns {@code null} when Jest selected no file.
   */
  @Nullable
  private static Path writeList(@NotNull List<String> stdoutLines) throws IOException {
    List<String> files = parseTestFiles(stdoutLines);
    if (files.isEmpty()) {
      return null;
    }

    Path listFile = FileUtil.createTempFile("jest-test-files-", ".txt", true).toPath();
    Files.write(listFile, files, StandardCharsets.UTF_8);
    return listFile;
  }

  /**
   * Parses {@code --listTests} stdout into the absolute test-file paths it lists, one per line,
   * returning them in first-seen order without duplicates and discarding blank or non-absolute lines.
   */
  @NotNull
  private static List<String> parseTestFiles(@NotNull List<String> stdoutLines) {
    Set<String> files = new LinkedHashSet<>();
    for (String line : stdoutLines) {
      String path = line == null ? "" : line.trim();
      if (path.isEmpty()) {
        continue;
      }

      try {
        if (Path.of(path).isAbsolute()) {
          files.add(path);
        }
      } catch (InvalidPathException ignored) {
        // A stray non-path line is not a test file.
      }
    }

    return new ArrayList<>(files);
  }
}
