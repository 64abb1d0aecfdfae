/*
 * Turns a stored npm run configuration into a package-manager command line and copies that
 * configuration's interpreter options and environment variables onto a NodeTargetRun. Each
 * override reads the configuration held since construction at the moment it is called, so later
 * edits to that object are seen. generatorArgs builds the command, an optional script and extra
 * arguments, while addNodeOptions and addEnvVars adjust the run itself.
 */
package com.obriro.nodejs.wizard.runner;

import com.obriro.nodejs.boilerplate.NodeTargetRun;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.npm.NpmCommand;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.npm.configuration.NpmRunConfiguration;
import com.intellij.execution.target.value.TargetValue;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.execution.ParametersListUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class NpmRunConsoleProcessComputable extends ConsoleProcessComputable {

  private final NpmRunConfiguration npmRunConfiguration;

  public NpmRunConsoleProcessComputable(Project project,
                                        NodeJsInterpreter interpreter,
                                        NodePackage nodePackage,
                                        VirtualFile projectDir,
                                        NpmRunConfiguration npmRunConfiguration) {
    super(project, interpreter, nodePackage, projectDir);
    this.npmRunConfiguration = npmRunConfiguration;
  }

  @Override
  protected String[] generatorArgs(@NotNull Project project,
                                   @NotNull VirtualFile projectDir,
                                   @NotNull NodePackage nodePackage) {
    var parameters = new ArrayList<String>();

    parameters.add(npmRunConfiguration.getCommand());
    // A script name is added only when the command equals the run-script CLI option (asked for
    // with false) and a script is selected; with any other command a selected script is ignored.
    // Example: that command, script build and arguments --port 3000 give [command, build, --port,
    // 3000].
    if (NpmCommand.RUN_SCRIPT.getCliOption(false).equals(npmRunConfiguration.getCommand())
      && !StringUtil.isEmpty(npmRunConfiguration.getSelectedScriptName())) {
      parameters.add(npmRunConfiguration.getSelectedScriptName());
    }
    if (!StringUtil.isEmpty(npmRunConfiguration.getArguments())) {
      // ParametersListUtil.parse splits on whitespace but keeps quoted text together, so a\ "b c"
      // yields the two arguments a and b c.
      parameters.addAll(ParametersListUtil.parse(npmRunConfiguration.getArguments()));
    }

    return parameters.toArray(new String[0]);
  }

  @Override
  protected void addNodeOptions(NodeTargetRun nodeTargetRun) {
    if (!StringUtil.isEmpty(npmRunConfiguration.getInterpreterOptions())) {
      // Interpreter options are split on runs of whitespace with no quote handling, unlike the
      // arguments above, so a quoted value with spaces becomes several options. Each token is
      // wrapped as a fixed TargetValue.
      var nodeOptions = npmRunConfiguration.getInterpreterOptions().split("\\s+");
      var options = new ArrayList<TargetValue<String>>();
      for (String s : nodeOptions) {
        options.add(TargetValue.fixed(s));
      }
      nodeTargetRun.addNodeOptions(false, options);
    }
  }

  @Override
  protected void addEnvVars(NodeTargetRun nodeTargetRun) {
    // Environment data is passed on every time, with no emptiness check, unlike the interpreter
    // options.
    nodeTargetRun.setEnvData(npmRunConfiguration.getEnvVariables());
  }
}
