/*
 * Builds and starts the process for a Node package generator. compute() picks PTY options and
 * creates a NodeTargetRun, then calls the overridable hooks in a fixed order: Node options,
 * environment variables, then the executable. It next appends the generator arguments and sets the
 * working directory to the project directory before it starts the process. Because the executable
 * setup adds its parameters first, the generator arguments always follow them on the command line.
 */
package com.obriro.nodejs.wizard.runner;

import com.obriro.nodejs.boilerplate.NodeTargetRun;
import com.obriro.nodejs.boilerplate.NodeTargetRunOptions;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.npm.NpmNodePackage;
import com.obriro.nodejs.boilerplate.npx.NpxNodePackage;
import com.obriro.nodejs.boilerplate.npx.NpxPackageDescriptor;
import com.obriro.nodejs.boilerplate.tsx.TsxNodePackage;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.utils.CommandUtils;
import com.obriro.nodejs.utils.NodeUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.target.TargetedCommandLineBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ui.accessibility.ScreenReader;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ConsoleProcessComputable implements ThrowableComputable<ProcessHandler, ExecutionException> {
	@NotNull
	private final Project project;
	@NotNull
	private final NodeJsInterpreter nodeJsInterpreter;
	@NotNull
	private final NodePackage nodePackage;
	@NotNull
	private final VirtualFile projectDir;

	@Override
	public ProcessHandler compute() throws ExecutionException {
		// Use a PTY unless the plain console is forced or a screen reader is active
		boolean hasPty = !Boolean.getBoolean("npm.project.generators.ConsoleViewImpl") &&
						 !ScreenReader.isActive();
		// The flag only chooses between PTY and plain default options; everything else about the
		// run is set by the calls that follow.
		NodeTargetRun nodeTargetRun = new NodeTargetRun(nodeJsInterpreter, project,
				NodeTargetRunOptions.defaultPtyOptions(hasPty));
		addNodeOptions(nodeTargetRun);
		addEnvVars(nodeTargetRun);
		configureExecutable(nodeTargetRun);
		TargetedCommandLineBuilder commandLineBuilder = nodeTargetRun.getCommandLineBuilder();
		String[] generatorArgs = generatorArgs(project, projectDir, nodePackage);
		// Appended after configureExecutable, so with npx the list is the npx arguments followed
		// by these; the default supplies none.
		commandLineBuilder.addParameters(Arrays.asList(generatorArgs));
		Path workingDir = workingDir(projectDir);
		// The local directory is mapped through nodeTargetRun.path before it is used as the
		// working directory.
		commandLineBuilder.setWorkingDirectory(nodeTargetRun.path(workingDir));
		return nodeTargetRun.startProcess(nodePackage);
	}


	/**
	 * Chooses the command by package kind: npx, npm and tsx packages are configured through
	 * CommandUtils, and any other package adds its own bin file path as one parameter.
	 */
	protected void configureExecutable(@NotNull NodeTargetRun nodeTargetRun) throws ExecutionException {
		TargetedCommandLineBuilder commandLineBuilder = nodeTargetRun.getCommandLineBuilder();
		if (nodePackage instanceof NpxNodePackage npx) {
			// When the interpreter has no npx binary package, requireNonNullElse falls back to the
			// npx package itself.
			NodePackage npxNodePackage = NpxPackageDescriptor.getNpxBinaryFilePackage(nodeJsInterpreter);
			CommandUtils.configureCommandLine(nodeTargetRun, Objects.requireNonNullElse(npxNodePackage, npx));
			// This blocks, so compute() should run off the event dispatch thread, as
			// ConsoleGeneratorRunnable does under background progress.
			List<String> arguments = npx.blockingGetArguments(nodeJsInterpreter);
			commandLineBuilder.addParameters(arguments);
		} else if (nodePackage instanceof NpmNodePackage npm) {
			CommandUtils.configureCommandLine(nodeTargetRun, npm);
		} else if (nodePackage instanceof TsxNodePackage tsx) {
			CommandUtils.configureCommandLine(nodeTargetRun, tsx);
		} else {
			commandLineBuilder.addParameter(nodeTargetRun.path(executable(nodePackage)));
		}
	}

	@NotNull
	protected Path workingDir(@NotNull VirtualFile projectDir) {
		return VfsUtilCore.virtualToIoFile(projectDir).toPath();
	}

	@NotNull
	protected String[] generatorArgs(@NotNull Project project,
									 @NotNull VirtualFile projectDir,
									 @NotNull NodePackage nodePackage) {
		return ArrayUtil.EMPTY_STRING_ARRAY;
	}

	/**
	 * Empty hook; runs before the executable is configured.
	 */
	protected void addNodeOptions(NodeTargetRun nodeTargetRun) {
	}

	/**
	 * Empty hook; runs after addNodeOptions and before configureExecutable.
	 */
	protected void addEnvVars(NodeTargetRun nodeTargetRun) {
	}

	@NotNull
	protected String executable(@NotNull NodePackage nodePackage) {
		// If no bin file named after the package is found, the result is an empty string, and
		// configureExecutable still adds it as a parameter.
		Path binFilePath = NodeUtil.findBinFilePath(nodePackage.getSystemDependentPath(), nodePackage.getName());
		return binFilePath == null ? "" : binFilePath.toString();
	}

	public ConsoleProcessComputable(Project project,
									NodeJsInterpreter nodeJsInterpreter,
									NodePackage nodePackage,
									VirtualFile projectDir) {
		this.project = project;
		this.nodeJsInterpreter = nodeJsInterpreter;
		this.nodePackage = nodePackage;
		this.projectDir = projectDir;
	}

	public Project getProject() {
		return this.project;
	}

	public NodeJsInterpreter getNodeJsInterpreter() {
		return this.nodeJsInterpreter;
	}

	public NodePackage getNodePackage() {
		return this.nodePackage;
	}

	public VirtualFile getProjectDir() {
		return this.projectDir;
	}
}
