/*
 * Supplies the arguments for an init command that runs through the ConsoleProcessComputable
 * machinery. The constructor only forwards its inputs to the base class, and generatorArgs picks
 * between a bare init and init with -y, depending on whether NpmUtil recognizes the package as
 * pnpm.
 */
package com.obriro.nodejs.wizard.runner;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.utils.NpmUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public final class NpmInitConsoleProcessComputable extends ConsoleProcessComputable {

  public NpmInitConsoleProcessComputable(Project project,
                                         NodeJsInterpreter interpreter,
                                         NodePackage nodePackage,
                                         VirtualFile projectDir) {
    super(project, interpreter, nodePackage, projectDir);
  }

  @Override
  protected String[] generatorArgs(@NotNull Project project,
                                   @NotNull VirtualFile projectDir,
                                   @NotNull NodePackage nodePackage) {
    // For a pnpm package only "init" is passed; every other package gets "-y" as well, which makes
    // init accept its defaults instead of asking questions.
    return NpmUtil.isPnpmPackage(nodePackage)
           ? new String[]{"init"}
           : new String[]{"init", "-y"};
  }

}
