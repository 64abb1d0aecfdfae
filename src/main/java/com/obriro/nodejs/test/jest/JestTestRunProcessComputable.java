package com.obriro.nodejs.test.jest;

import com.obriro.nodejs.boilerplate.NodeTargetRun;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.npx.NpxNodePackage;
import com.obriro.nodejs.boilerplate.npx.NpxPackageDescriptor;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.obriro.nodejs.test.tsx.TestRunFilterType;
import com.obriro.nodejs.test.tsx.TestScopeResolver;
import com.obriro.nodejs.wizard.runner.ConsoleProcessComputable;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.target.value.TargetValue;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the {@code npx jest} command for a test run.
 * On top of the base {@link ConsoleProcessComputable} behaviour, this adds the
 * resolved test scope, adds narrowing flags based on the selected
 * {@link TestRunFilterType} (a {@code -t} pattern escaped via
 * {@link JestTestNamePattern}), and routes results through the jest reporter.
 */
public final class JestTestRunProcessComputable extends ConsoleProcessComputable {
  private final JestTestRunConfiguration jestTestRunConfiguration;
  /**
   * The file listing the tests to execute when specific tests were selected,
   * or {@code null} for a whole file / directory run. Exposed to the reporter
   * through the {@code OBRIRO_JEST_TEST_LIST_FILE} environment variable.
   */
  private final Path testListFile;
  private Path reporterScriptPath;

  /**
   * @param testListFile the test list file, or {@code null}
   *                     when the run targets a whole file / directory
   */
  public JestTestRunProcessComputable(Project project, NodeJsInterpreter nodeJsInterpreter, NpxNodePackage nodePackage,
                                      VirtualFile projectDir, JestTestRunConfiguration jestTestRunConfiguration,
                                      @Nullable Path testListFile) {
    super(project, nodeJsInterpreter, nodePackage, projectDir);
    this.jestTestRunConfiguration = jestTestRunConfiguration;
    this.testListFile = testListFile;
  }

  @Override
  protected void configureExecutable(@NotNull NodeTargetRun nodeTargetRun) throws ExecutionException {
    NodeJsLocalInterpreter localInterpreter =
            NodeJsLocalInterpreter.tryCast(getNodeJsInterpreter());
    if (localInterpreter == null) {
      throw new ExecutionException("Jest run-configuration requires a local Node.js interpreter, but got: "
              + getNodeJsInterpreter().getPresentableName());
    }
    String npxBinaryPath = NpxPackageDescriptor.getNpxBinaryFilePackage(localInterpreter).getSystemDependentPath();
    nodeTargetRun.getCommandLineBuilder().setExePath(npxBinaryPath);
    // Resolved when the process is configured rather than at construction time.
    this.reporterScriptPath = JestTestReporterResolver.requireReporter();
  }

  /**
   * Passes the run configuration's environment to the spawned jest process. When
   * the run targets specific tests the list file path is added under
   * {@code OBRIRO_JEST_TEST_LIST_FILE}; otherwise the user's environment data is
   * passed through untouched.
   */
  @Override
  protected void addEnvVars(NodeTargetRun nodeTargetRun) {
    EnvironmentVariablesData envData = jestTestRunConfiguration.getEnvData();
    if (testListFile != null) {
      Map<String, String> envs = new LinkedHashMap<>(envData.getEnvs());
      envs.put(JestTestFilesPreloader.TEST_LIST_ENV, testListFile.toAbsolutePath().toString());
      envData = EnvironmentVariablesData.create(envs, envData.isPassParentEnvs());
    }
    nodeTargetRun.setEnvData(envData);
  }

  /** Silences Node.js process warnings in the test output. */
  @Override
  protected void addNodeOptions(NodeTargetRun nodeTargetRun) {
    List<TargetValue<String>> nodeOptions = Arrays.asList(
            TargetValue.fixed("--no-warnings")
    );
    nodeTargetRun.addNodeOptions(true, nodeOptions);
  }

  @Override
  protected String[] generatorArgs(@NotNull Project project, @NotNull VirtualFile projectDir, @NotNull NodePackage nodePackage) {
    String testScope = jestTestRunConfiguration.getTestScope();
    String testName = jestTestRunConfiguration.getTestName();
    TestRunFilterType filterType = jestTestRunConfiguration.getTestRunFilterType();
    String resolvedTestScope = TestScopeResolver.resolve(projectDir, testScope);

    return buildTestArgs(resolvedTestScope, filterType,
            Objects.requireNonNull(reporterScriptPath),
            testName);
  }

  /**
   * Assembles the {@code jest} command-line arguments for a single test run. The
   * result depends only on its inputs.
   * @param resolvedTestScope the test scope normalized by
   *                          {@link TestScopeResolver#resolve}
   * @param filterType        which run-configuration flavour produced the scope; selects the
   *                          narrowing flags appended to {@code jest}
   * @param reporterPath      path to the jest reporter; emitted via
   *                          {@code --reporters=} so all test results flow through it
   * @param testName          optional test/suite name to run via {@code -t}; emitted only for
   *                          {@link TestRunFilterType#TEST} and {@link TestRunFilterType#SUITE}
   *                          runs, ignored for other filter types
   */
  static String[] buildTestArgs(@NotNull String resolvedTestScope,
                                @NotNull TestRunFilterType filterType,
                                @NotNull Path reporterPath,
                                @Nullable String testName) {
    List<String> args = new ArrayList<>();
    args.add("jest");
    args.addAll(buildScopeArgs(resolvedTestScope, filterType));
    // -t narrowing is only applied to test and suite runs, whose scope pins jest
    // to the chosen file via `--testPathPatterns=file`. For DIRECTORY the scope is
    // a positional directory and another file matching the test name could bleed
    // in, so the pattern is skipped.
    if (filterType == TestRunFilterType.TEST || filterType == TestRunFilterType.SUITE) {
      args.add("-t");
      args.add(JestTestNamePattern.escapeRegex(testName));
    }
    args.add("--testLocationInResults");
    args.add("--no-verbose");
    // `--reporters=<path>` replaces the default jest reporters with ours. The
    // `--flag=value` form stays one argv token even if the path contains spaces.
    args.add("--reporters=" + reporterPath);
    return args.toArray(String[]::new);
  }

  /**
   * Converts the resolved test scope into the {@code jest} arguments
   * appropriate for the run-configuration flavour.
   */
  @NotNull
  static List<String> buildScopeArgs(@Nullable String resolvedTestScope,
                                     @NotNull TestRunFilterType filterType) {
    List<String> args = new ArrayList<>();
    if (resolvedTestScope == null || resolvedTestScope.isEmpty()) {
      return args;
    }
    if (filterType == TestRunFilterType.DIRECTORY) {
      args.add(resolvedTestScope);
    } else {
      args.add("--testPathPatterns=" + resolvedTestScope);
    }
    return args;
  }
}
