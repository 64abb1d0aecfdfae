package com.obriro.nodejs.test.jest;

import com.obriro.nodejs.utils.TemplatesUtils;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Logger;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves the Jest reporter script bundled with the plugin under
 * {@code js-debug/src/jestTeamCityReporter.mjs}.
 */
public final class JestTestReporterResolver {

  private static final Logger LOG = Logger.getInstance(JestTestReporterResolver.class);

  public static final String JEST_REPORTER_RESOURCE = "js-debug/src/jestTeamCityReporter.mjs";

  private JestTestReporterResolver() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }

  /**
   * Returns the path of the packaged Jest reporter script, or {@code null} if it cannot be
   * resolved.
   */
  @Nullable
  public static Path resolveReporter() {
    try {
      return TemplatesUtils.getPluginResource(JEST_REPORTER_RESOURCE);
    } catch (Exception e) {
      LOG.warn("Jest reporter script not found at " + JEST_REPORTER_RESOURCE, e);
      return null;
    }
  }

  /**
   * Same as {@link #resolveReporter()} but throws an {@link ExecutionException} if the script
   * cannot be located.
   */
  @NotNull
  public static Path requireReporter() throws ExecutionException {
    Path reporter = resolveReporter();
    if (reporter == null) {
      throw new ExecutionException(
        "Jest Test Runner: Jest reporter script not found at \""
        + JEST_REPORTER_RESOURCE
        + "\" inside the plugin directory. Reinstall the plugin or rebuild "
        + "the sandbox (gradle task copyNodeJs)."
      );
    }

    return reporter;
  }
}
