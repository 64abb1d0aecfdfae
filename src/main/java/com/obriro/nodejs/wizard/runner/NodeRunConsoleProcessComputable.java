/*
 * Runs one given file with the package's executable: the file is the only generator argument,
 * placed after the executable's own parameters.
 */
package com.obriro.nodejs.wizard.runner;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class NodeRunConsoleProcessComputable extends ConsoleProcessComputable {

	private final String file;

	public NodeRunConsoleProcessComputable(
			Project project,
			NodeJsInterpreter nodeJsInterpreter,
			NodePackage nodePackage,
			VirtualFile projectDir,
			String file
	) {
		super(project, nodeJsInterpreter, nodePackage, projectDir);
		this.file = file;
	}

	@Override
	protected String[] generatorArgs(@NotNull Project project, @NotNull VirtualFile projectDir, @NotNull NodePackage nodePackage) {
		List<String> parameters = new ArrayList<>();
		// The file string is passed on as given, without resolving it against projectDir.
		parameters.add(file);
		return parameters.toArray(new String[0]);
	}

}
