/*
 * Turns command strings and Node packages into runnable command lines. createCommands splits a raw
 * string into arguments, and createCommandLine wraps them in a GeneralCommandLine with a merged
 * environment. getCommandLine rewrites a string by substituting the interpreter and plugin path.
 * The configure methods fill a NodeTargetRun's shared TargetedCommandLineBuilder:
 * configureNpmCommand resolves a package reference, the five-argument configureCommandLine sets
 * the working directory, the package's entry script or executable is inserted at parameter index
 * 0, and the npm subcommand and user parameters are then appended. configureNodePathForPnpm reads
 * the first builder parameter back as the main script path and prepends NODE_PATH entries derived
 * from it.
 */
package com.obriro.nodejs.utils;

import com.obriro.nodejs.boilerplate.NodeTargetRun;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.boilerplate.npm.NpmCommand;
import com.obriro.nodejs.exception.InvalidNodeExecutionException;
import com.obriro.nodejs.exception.InvalidNpmPackageException;
import com.obriro.nodejs.exception.InvalidPackageExecutionException;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreterManager;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreterUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.execution.target.local.LocalTargetPtyOptions;
import com.intellij.execution.target.value.TargetValue;
import com.intellij.execution.util.ProgramParametersUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;

/**
 * Holds only static helpers; the private constructor throws, so no instance can be made.
 */
public final class CommandUtils {

  private static final @NotNull String NODE_PATH = "NODE_PATH";
  /**
   * The CLI entry scripts are relative to a package directory and are built with the platform
   * separator; getValidCliJsFilePath converts them to '/' before joining.
   */
  private static final String NPM_CLI_JS_RELATIVE_PATH = "bin" + File.separator + "npm-cli.js";
  private static final String YARN_CLI_JS_RELATIVE_PATH = "bin" + File.separator + "yarn.js";
  private static final String PNPM_CLI_JS_RELATIVE_PATH = "bin" + File.separator + "pnpm.cjs";

  /**
   * Splits on spaces outside double quotes; quote characters toggle the mode and are dropped, with
   * no escape handling, and an unclosed quote keeps the rest of the input in one argument. For
   * example, node "a b.js" -x gives [node, a b.js, -x]. Only the space character separates; tabs
   * stay inside an argument unless addArg trims them from the ends.
   */
  public static @NotNull List<String> createCommands(@NotNull String commandLine) {
    List<String> commands = new ArrayList<>();

    StringBuilder commandPart = new StringBuilder();
    boolean inString = false;
    for (var i = 0; i < commandLine.length(); i++) {
      var c = commandLine.charAt(i);
      switch (c) {
        case '"' -> inString = !inString;
        case ' ' -> {
          if (inString) {
            commandPart.append(c);
          } else {
            addArg(commandPart, commands);
            // The buffer is reset after each flush so the next argument starts empty.
            commandPart.setLength(0);
          }
        }
        default -> commandPart.append(c);
      }
    }
    // The last argument has no trailing space to flush it, so it is added here.
    if (!commandPart.isEmpty()) {
      addArg(commandPart, commands);
      commandPart.setLength(0);
    }
    return commands;
  }

  /**
   * Splits at whitespace outside {...} and (...) groups. The first token becomes the given
   * interpreter, or is kept only if it looks like a node path, and is otherwise dropped. Later
   * tokens keep their preceding whitespace character, and JavaScript files are reformatted. For
   * example, "node app.js --port 3000" with interpreter /usr/bin/node gives "/usr/bin/node", then
   * " app.js" (formatted if it is a JS file), then " --port", then a space and the raw last token
   * "3000".
   */
  public static String getCommandLine(@NotNull String commandStr, @Nullable String interpreter) {
    boolean interpreterInited = false;
    Deque<Character> specSymbols = new ArrayDeque<>();
    StringBuilder result = new StringBuilder();
    StringBuilder commandSb = new StringBuilder();

    for (var c : commandStr.toCharArray()) {
      if (c == '>') {
        // ">>" is replaced with the plugin path
        if (commandSb.length() > 0 && commandSb.charAt(commandSb.length() - 1) == '>') {
          commandSb.setLength(commandSb.length() - 1);
          commandSb.append(TemplatesUtils.pluginPath);
          continue;
        }
      } else {
        // The expected closer is pushed so nested groups are tracked as a stack, and whitespace
        // inside any open group stays part of the token.
        if (c == '{') {
          specSymbols.push('}');
        } else if (c == '(') {
          specSymbols.push(')');
        }
      }
      if (specSymbols.isEmpty()) {
        if (Character.isWhitespace(c)) {
          var part = commandSb.toString();
          // A bare node reference is resolved to a detected interpreter path only when no explicit
          // interpreter was passed.
          if (StringUtil.isEmpty(interpreter) && NodeJsLocalInterpreterUtil.isNodeFromPathRef(part)) {
            part = detectInterpreterPath(part);
          }
          // The separator after the first token is dropped. With no interpreter and a first token
          // that is not a node path, that token vanishes from the result.
          if (!interpreterInited) {
            if (StringUtil.isNotEmpty(interpreter)) {
              result.append(interpreter);
            } else if (NodeJsLocalInterpreterUtil.isNodePathEnds(part)) {
              result.append(part);
            }
            commandSb.setLength(0);
            interpreterInited = true;
            continue;
          } else {
            result.append(c).append(NodePlatformUtils.isJavaScriptFile(part) ? NodePlatformUtils.formatDebugServerPath(part) : part);
            commandSb.setLength(0);
            continue;
          }
        }
      } else if (specSymbols.peek() == c) {
        specSymbols.pop();
      }
      commandSb.append(c);
    }

    // The trailing token is appended unprocessed, with no interpreter substitution or JS
    // formatting. Input with no splitting whitespace yields a leading space followed by the whole
    // string, e.g. "node" gives " node".
    return result.append(' ').toString() + commandSb;
  }

  public static @NotNull GeneralCommandLine createCommandLine(@NotNull String commandLine,
                                                              @NotNull Map<String, String> userEnvVars,
                                                              boolean includeSystemEnvVars) {
    Map<String, String> environmentVariables = new HashMap<>();
    if (includeSystemEnvVars) {
      environmentVariables.putAll(EnvironmentUtil.getEnvironmentMap());
    }
    // User variables are added after the system map, so on a key collision the user value wins.
    environmentVariables.putAll(userEnvVars);
    return new GeneralCommandLine(createCommands(commandLine)).withEnvironment(environmentVariables);
  }

  /**
   * Steps run in a fixed order: working directory, then the package entry placed at the front of
   * the fixed parameters, then the npm subcommand, then the caller's parameters appended last.
   */
  public static void configureCommandLine(@NotNull NodeTargetRun nodeTargetRun,
                                          @NotNull NodePackage nodePackage,
                                          @Nullable Path path,
                                          @Nullable NpmCommand npmCommand,
                                          @NotNull List<String> parameters) throws ExecutionException {
    var commandLineBuilder = nodeTargetRun.getCommandLineBuilder();

    if (path != null) {
      commandLineBuilder.setWorkingDirectory(nodeTargetRun.path(path));
    }

    configureCommandLine(nodeTargetRun, nodePackage);

    if (npmCommand != null) {
      var isYarnAlikePackage = NpmUtil.isYarnAlikePackage(nodePackage);
      // Publishing with a yarn-alike package adds the two parameters npm and publish instead of a
      // single CLI option.
      if (npmCommand == NpmCommand.PUBLISH && isYarnAlikePackage) {
        // yarn-alike packages publish through the "npm publish" subcommand
        commandLineBuilder.addParameters(new String[]{"npm", "publish"});
      } else {
        // The option spelling depends on whether the package is yarn-alike.
        commandLineBuilder.addParameter(npmCommand.getCliOption(isYarnAlikePackage));
      }
    }
    commandLineBuilder.addParameters(parameters);
  }

  /**
   * The exe path is filled from a local interpreter only when the builder's exe value has already
   * resolved to null; other interpreters leave it untouched. PTY options, when present, are
   * wrapped for the local target.
   */
  public static void configureCommandLine(@NotNull NodeTargetRun nodeTargetRun) {
    var commandLineBuilder = nodeTargetRun.getCommandLineBuilder();
    var interpreter = nodeTargetRun.getInterpreter();
    if (notDefinedExePath(commandLineBuilder) && interpreter instanceof NodeJsLocalInterpreter localInterpreter) {
      var exePath = localInterpreter.getInterpreterSystemDependentPath();
      commandLineBuilder.setExePath(exePath);
    }

    var ptyOptions = nodeTargetRun.ptyOptions();
    if (ptyOptions != null) {
      commandLineBuilder.setPtyOptions(new LocalTargetPtyOptions(ptyOptions));
    }
  }

  /**
   * Chooses how to launch by file kind. A null kind throws. A non-FILE kind runs the package
   * directory's CLI script. A JS file is passed as the first parameter. Any other file becomes the
   * executable itself, with the parameters placed first.
   */
  public static void configureCommandLine(@NotNull NodeTargetRun nodeTargetRun,
                                          @NotNull NodePackage nodePackage,
                                          String... parameters) throws ExecutionException {
    var interpreter = nodeTargetRun.getInterpreter();
    String exeFilePath = nodePackage.getSystemDependentPath();
    NodeUtil.FileKind fileKind = NodeUtil.getFileKind(exeFilePath, interpreter);
    if (fileKind == null) {
      throw new InvalidPackageExecutionException(nodePackage.getName());
    }
    var commandLineBuilder = nodeTargetRun.getCommandLineBuilder();
    if (fileKind != NodeUtil.FileKind.FILE) {
      configurePackageDir(nodeTargetRun, nodePackage, parameters);
    } else if (NodePlatformUtils.isJavaScriptFile(exeFilePath)) {
      configureMainJsFile(nodeTargetRun, exeFilePath, parameters);
    } else {
      commandLineBuilder.setExePath(exeFilePath);
      commandLineBuilder.addFixedParametersAt(0, List.of(parameters));
    }
  }

  /**
   * The package reference is resolved against the run's interpreter; an unresolvable reference
   * throws, and no working directory is set because null is passed.
   */
  public static NodePackage configureNpmCommand(@NotNull NodeTargetRun nodeTargetRun,
                                               @NotNull NodePackageRef nodePackageRef,
                                               @Nullable NpmCommand npmCommand,
                                               @NotNull List<String> parameters) throws ExecutionException {
    var nodePackage = NpmUtil.resolveRef(nodePackageRef, nodeTargetRun.getInterpreter());
    if (nodePackage != null) {
      configureCommandLine(nodeTargetRun, nodePackage, null, npmCommand, parameters);
      return nodePackage;
    }
    throw InvalidNpmPackageException.cannotResolve(nodePackageRef.getIdentifier());
  }

  /**
   * Applies only to pnpm packages whose main script lies under node_modules but outside .pnpm and
   * .bin, which is treated as a symlinked package. For example, /p/node_modules/foo/cli.js
   * resolving to /p/node_modules/.pnpm/x/node_modules/foo/cli.js gets the node_modules directories
   * along the canonical path prepended to NODE_PATH.
   */
  public static void configureNodePathForPnpm(@NotNull NodeTargetRun nodeTargetRun, @NotNull NodePackage nodePackage) {
    if (NpmUtil.isPnpmPackage(nodePackage)) {
      List<TargetValue<? extends String>> parameters = nodeTargetRun.getCommandLineBuilder().getParameters();
      String mainScriptPath = getMainScriptPath(parameters);
      // The checks use '/' because getMainScriptPath converts the path to system-independent form.
      boolean symlinkedPackage = mainScriptPath != null &&
        mainScriptPath.contains("/node_modules/") &&
        !mainScriptPath.contains("/node_modules/.pnpm/") &&
        !mainScriptPath.contains("/node_modules/.bin/");
      if (symlinkedPackage) {
        VirtualFile mainScriptFile = LocalFileSystem.getInstance().findFileByPath(mainScriptPath);
        if (mainScriptFile != null) {
          VirtualFile canonicalFile = mainScriptFile.getCanonicalFile();
          // A canonical file equal to the original means no symlink was followed, so NODE_PATH is
          // left unchanged.
          if (canonicalFile != null && !Objects.equals(canonicalFile, mainScriptFile)) {
            List<VirtualFile> nodeModulesDirs = NodeModuleSearchUtil.collectNodeModulesInPathForPnpm(canonicalFile);
            List<String> nodeModulesDirPaths = new ArrayList<>(nodeModulesDirs.size());
            for (VirtualFile nodeModulesDir : nodeModulesDirs) {
              nodeModulesDirPaths.add(nodeModulesDir.getPath());
            }
            prependNodePaths(nodeTargetRun, nodeModulesDirPaths);
          }
        }
      }
    }
  }

  /**
   * An empty package path makes getValidCliJsFilePath throw before anything is added.
   */
  public static void configurePackageDir(@NotNull NodeTargetRun nodeTargetRun,
                                         @NotNull NodePackage nodePackage,
                                         String... parameters) throws ExecutionException {
    configureMainJsFile(nodeTargetRun, getValidCliJsFilePath(nodePackage), parameters);
  }

  /**
   * The script path and its parameters are inserted together at index 0, so they precede any
   * parameters already added or appended later.
   */
  public static void configureMainJsFile(@NotNull NodeTargetRun nodeTargetRun,
                                         @NotNull String exeFilePath,
                                         String... parameters) {
    nodeTargetRun.getCommandLineBuilder()
      .addFixedParametersAt(0, ContainerUtil.concat(List.of(exeFilePath), List.of(parameters)));
  }

  public static String resolveCommandLine(@NotNull String commandLine, @Nullable Project project) {
    // With no project, the default project is used as the macro expansion context.
    var effectiveProject = project != null ? project : ProjectManager.getInstance().getDefaultProject();
    return ProgramParametersUtil.expandPathAndMacros(commandLine, null, effectiveProject);
  }

  /**
   * Returns true only if the exe path's local value has already succeeded with null. A pending or
   * rejected value, or any exception, returns false, so an unresolved value is never overwritten.
   */
  public static boolean notDefinedExePath(TargetedCommandLineBuilder commandLineBuilder) {
    var exePathValue = commandLineBuilder.getExePath();
    var promise = exePathValue.getLocalValue();
    if (promise.getState() == Promise.State.SUCCEEDED) {
      try {
        // A zero timeout is enough here because the state check above guarantees the value is
        // already available.
        var result = promise.blockingGet(0);
        return result == null;
      } catch (Exception e) {
        return false;
      }
    }
    return false;
  }

  /**
   * The yarn-alike check comes before the pnpm check, and npm is the fallback for everything else.
   */
  private static @NotNull String getStaticMainJsRelativePath(@NotNull NodePackage nodePackage) {
    if (NpmUtil.isYarnAlikePackage(nodePackage)) {
      return YARN_CLI_JS_RELATIVE_PATH;
    } else if (NpmUtil.isPnpmPackage(nodePackage)) {
      return PNPM_CLI_JS_RELATIVE_PATH;
    } else {
      return NPM_CLI_JS_RELATIVE_PATH;
    }
  }

  private static @NotNull String getValidCliJsFilePath(@NotNull NodePackage nodePackage) throws ExecutionException {
    if (nodePackage.isEmptyPath()) {
      throw new InvalidNodeExecutionException();
    }

    // For example, a package at /opt/npm gives /opt/npm/bin/npm-cli.js, with the relative part
    // always joined using '/'.
    return nodePackage.getSystemIndependentPath() + "/" + FileUtil.toSystemIndependentName(getStaticMainJsRelativePath(nodePackage));
  }

  /**
   * Reads the first parameter's local value with a zero timeout; any exception, such as an
   * unresolved value, yields null. An empty list or a missing local value leaves the path null
   * before conversion.
   */
  private static String getMainScriptPath(List<TargetValue<? extends String>> parameters) {
    try {
      TargetValue<? extends String> firstParameter = null;
      if (!parameters.isEmpty()) {
        firstParameter = parameters.getFirst();
      }
      String path = null;
      if (firstParameter != null) {
        @Nullable Promise<? extends String> localValue = firstParameter.getLocalValue();
        if (localValue != null) {
          path = localValue.blockingGet(0);
        }
      }
      return PathUtil.toSystemIndependentName(path);
    }
    catch(Exception ex) {
      return null;
    }
  }

  private static void prependNodePaths(NodeTargetRun nodeTargetRun, @NotNull List<String> nodeModulesDirs) {
    TargetedCommandLineBuilder commandLineBuilder = nodeTargetRun.getCommandLineBuilder();
    var request = commandLineBuilder.getRequest();
    // The new directories are mapped to target paths and placed before any existing NODE_PATH
    // value, which createMaybeSingletonList omits when null. They are joined with the target
    // platform's path separator, so the new directories are searched first.
    commandLineBuilder.addEnvironmentVariable(NODE_PATH, TargetValue.composite(
      ContainerUtil.concat(ContainerUtil.map(nodeModulesDirs, nodeTargetRun::path),
        ContainerUtil.createMaybeSingletonList(commandLineBuilder.getEnvironmentVariable(NODE_PATH))),
      paths -> String.join(String.valueOf(request.getTargetPlatform().getPlatform().pathSeparator), paths)));
  }

  private static void addArg(StringBuilder commandPart, List<String> commands) {
    // Trimming and skipping empty text means repeated spaces never produce empty arguments.
    var arg = commandPart.toString().trim();
    if (!arg.isEmpty()) {
      commands.add(arg);
    }
  }

  private static String detectInterpreterPath(String interpreterName) {
    var interpreter = NodeJsLocalInterpreterManager.getInstance().detectMostRelevant(interpreterName);
    // Falls back to the given name unchanged when no matching interpreter is detected.
    return Optional.ofNullable(interpreter).map(NodeJsLocalInterpreter::getInterpreterSystemDependentPath).orElse(interpreterName);
  }

  private CommandUtils() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }

}
