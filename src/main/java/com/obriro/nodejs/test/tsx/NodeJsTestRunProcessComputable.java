/*
 * Builds the argument list for running node:test with tsx loaded on a local Node.js interpreter,
 * reporting through the bundled reporter script. configureExecutable checks that the interpreter
 * is local, sets the executable path and resolves the reporter. addEnvVars copies the run
 * configuration's environment onto the run. generatorArgs turns the configured scope, filter and
 * test name into flags. The reporter path stored by configureExecutable must be set before
 * generatorArgs runs.
 */
package com.obriro.nodejs.test.tsx;

import com.obriro.nodejs.boilerplate.NodeTargetRun;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.obriro.nodejs.test.jest.JestTestNamePattern;
import com.obriro.nodejs.wizard.runner.ConsoleProcessComputable;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs node:test through tsx on a local Node.js interpreter, reporting via the bundled reporter script.
 */
public final class NodeJsTestRunProcessComputable extends ConsoleProcessComputable {

    private final NodeJsTestRunConfiguration nodeJsTestRunConfiguration;
    /**
     * Set only in configureExecutable; generatorArgs throws NullPointerException through
     * requireNonNull if it is still null.
     */
    private Path reporterScriptPath;

    public NodeJsTestRunProcessComputable(final Project project,
                                          final NodeJsInterpreter nodeJsInterpreter,
                                          final NodePackage nodePackage,
                                          final VirtualFile projectDir,
                                          final NodeJsTestRunConfiguration nodeJsTestRunConfiguration) {
        super(project, nodeJsInterpreter, nodePackage, projectDir);
        this.nodeJsTestRunConfiguration = nodeJsTestRunConfiguration;
    }

    @Override
    protected void configureExecutable(@NotNull final NodeTargetRun nodeTargetRun) throws ExecutionException {
        final var localInterpreter = NodeJsLocalInterpreter.tryCast(this.getNodeJsInterpreter());
        // A null cast result means the interpreter is not local, so the launch fails before any
        // executable path is set.
        if (localInterpreter == null) {
            throw new ExecutionException(
                    "Node.js Test Runner (RUN) requires a local Node.js interpreter, but got: "
                    + this.getNodeJsInterpreter().getPresentableName()
            );
        }
        nodeTargetRun.getCommandLineBuilder().setExePath(localInterpreter.getInterpreterSystemDependentPath());
        // Resolving here lets a missing reporter script fail the launch with an ExecutionException
        // instead of starting node with a bad reporter flag.
        this.reporterScriptPath = NodeTestReporterResolver.requireReporter();
    }

    @Override
    protected void addEnvVars(final NodeTargetRun nodeTargetRun) {
        nodeTargetRun.setEnvData(this.nodeJsTestRunConfiguration.getEnvData());
    }

    @Override
    protected String[] generatorArgs(@NotNull final Project project,
                                     @NotNull final VirtualFile projectDir,
                                     @NotNull final NodePackage nodePackage) {
        final String testScope = this.nodeJsTestRunConfiguration.getTestScope();
        final String testName = this.nodeJsTestRunConfiguration.getTestName();
        final var filterType = this.nodeJsTestRunConfiguration.getTestRunFilterType();

        // The configured scope is resolved against the project directory first, then turned into a
        // mask according to the filter type.
        final String resolvedTestScope = TestScopeResolver.resolve(projectDir, testScope);

        final String resolvedTestScopeMask = TestScopeResolver.buildTestScopeMask(resolvedTestScope, filterType);

        return buildTestArgs(resolvedTestScopeMask, filterType, Objects.requireNonNull(this.reporterScriptPath), testName);
    }


    /**
     * Builds the node command-line arguments for a node:test run.
     */
    static String[] buildTestArgs(@NotNull final String resolvedTestScopeMask,
                                  @NotNull final TestRunFilterType filterType,
                                  @NotNull final Path reporterPath,
                                  @Nullable final String testName) {
        final List<String> args = new ArrayList<>();
        args.add("--import=tsx");
        args.add("--test");
        args.add("--test-reporter=" + reporterPath);
        // Only TEST and SUITE filters add a name pattern, and the name is regex-escaped so it is
        // matched as literal text.
        if (filterType == TestRunFilterType.TEST || filterType == TestRunFilterType.SUITE) {
            args.add("--test-name-pattern=" + JestTestNamePattern.escapeRegex(testName));
        }
        // The scope mask goes last, after every flag; for example, mask "src/a.test.ts", filter
        // TEST and name "sum" give --import=tsx, --test, --test-reporter=<path>,
        // --test-name-pattern=sum, src/a.test.ts.
        args.add(resolvedTestScopeMask);
        return args.toArray(String[]::new);
    }

}
