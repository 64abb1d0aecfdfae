/*
 * Holds the package names a setting may refer to and turns a stored string or a project search
 * into NodePackageRef values. createPackage strips a remote protocol prefix before building the
 * NodePackage. listPackageRefs passes createPackage to the search as the producer for each found
 * path.
 */
package com.obriro.nodejs.boilerplate.node;

import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.utils.NodePlatformUtils;
import com.obriro.nodejs.utils.PackageJsonUtil;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodePackageDescriptor {
  private final List<String> packageNames;

  public NodePackageDescriptor(@NotNull Collection<String> packageNames) {
    this.packageNames = List.copyOf(packageNames);
  }

  @NotNull
  public List<String> getPackageNames() {
    return packageNames;
  }

  @NotNull
  public NodePackage createPackage(@NotNull String propertyVal) {
    return new NodePackage(NodePlatformUtils.stripRemoteProtocol(propertyVal));
  }

  @NotNull
  public NodePackageRef createPackageRef(@NotNull String propertyVal) {
    return NodePackageRef.create(createPackage(propertyVal));
  }

  @NotNull
  public List<NodePackageRef> listPackageRefs(@NotNull Project project, @Nullable NodeJsInterpreter interpreter) {
    // Collecting into a set drops a package found under more than one name, since refs compare by
    // their normalised path. The returned list has no fixed order.
    Set<NodePackageRef> packageRefSet = new HashSet<>();

    for (String packageName : packageNames) {
      Set<NodePackage> packages = ReadAction.compute(() ->
        PackageJsonUtil.listAvailable(packageName, project, interpreter, this::createPackage));

      for (NodePackage pkg : packages) {
        packageRefSet.add(NodePackageRef.create(pkg));
      }
    }

    return List.copyOf(packageRefSet);
  }
}
