/*
 * Turns npx into runnable Node packages, either from a list of npx commands or by parsing an
 * executable path. listPackageRefs offers a ref for each command only when an npx binary is found
 * for the interpreter, and falls back to the parent's refs when no command qualifies.
 * createPackage splits a path at the npx name into the executable part and its arguments, and
 * defers to the parent when no npx name is found.
 */
package com.obriro.nodejs.boilerplate.npx;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageDescriptor;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.utils.NodeUtil;
import com.intellij.execution.Platform;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NpxPackageDescriptor extends NodePackageDescriptor {
    public static final String NPX = "npx";

    private final List<NpxCommand> npxCommands;

    public NpxPackageDescriptor(@NotNull List<String> packageNames, @NotNull List<NpxCommand> npxCommands) {
        super(packageNames);
        this.npxCommands = npxCommands;
    }

    @Override
    @NotNull
    public List<NodePackageRef> listPackageRefs(@NotNull Project project, @Nullable NodeJsInterpreter nodeJsInterpreter) {
        List<NodePackageRef> nodePackageRefs = initNodePackageRefs(nodeJsInterpreter);
        if (nodePackageRefs.isEmpty()) {
            nodePackageRefs.addAll(super.listPackageRefs(project, nodeJsInterpreter));
        }
        return List.copyOf(nodePackageRefs);
    }


    @Override
    @NotNull
    public NodePackage createPackage(@NotNull String path) {
        NpxNodePackage npxPackage = createNpxPackage(path);
        if (npxPackage == null) {
            return super.createPackage(path);
        }
        return npxPackage;
    }

    @Nullable
    public NpxNodePackage createIfAvailable(@Nullable NodeJsInterpreter nodeJsInterpreter, @Nullable NpxCommand npxCommand) {
        // When no npx binary is found through the interpreter, no command yields a package,
        // whatever it is.
        if (npxCommand == null || getNpxBinaryFilePackage(nodeJsInterpreter) == null) {
            return null;
        }

        return npxCommand.createPackage();
    }

    private List<NodePackageRef> initNodePackageRefs(@Nullable NodeJsInterpreter nodeJsInterpreter) {
        List<NodePackageRef> nodePackageRefs = new ArrayList<>();

        for (NpxCommand npxCommand : npxCommands) {
            NpxNodePackage npxNodePackage = createIfAvailable(nodeJsInterpreter, npxCommand);
            if (npxNodePackage != null) {
                nodePackageRefs.add(NodePackageRef.create(npxNodePackage));
            }
        }

        return nodePackageRefs;
    }

    @Nullable
    public static NpxNodePackage createNpxPackage(@NotNull String path) {
        String packageName = NPX;
        // indexOf takes the first occurrence, so an earlier npx in the path, such as one in a
        // directory name, sets the split point.
        int npxIndex = path.indexOf(packageName);
        Platform currentPlatform = Platform.current();

        // On Windows the name is matched again with each platform extension, and the first
        // extension found wins. If the extension list is non-empty and none of them matches,
        // npxIndex ends at -1 and null is returned.
        if (npxIndex >= 0 && Platform.WINDOWS == currentPlatform) {
            List<String> extensions = NodeUtil.EXE_EXT_BY_PLATFORM.getOrDefault(currentPlatform, Collections.emptyList());
            for (String extension : extensions) {
                packageName = NPX + extension;
                npxIndex = path.indexOf(packageName);
                if (npxIndex >= 0) {
                    return createNpxPackage(packageName, npxIndex, path);
                }
            }
        }

        if (npxIndex < 0) {
            return null;
        }

        return createNpxPackage(packageName, npxIndex, path);

    }

    @Nullable
    public static NodePackage getNpxBinaryFilePackage(@Nullable NodeJsInterpreter nodeJsInterpreter) {
        return NodeUtil.findBinaryFilePackage(nodeJsInterpreter, NPX);
    }

    @NotNull
    private static NpxNodePackage createNpxPackage(String packageName, int npxIndex, @NotNull String path) {
        // Example: for /usr/bin/npx create-react-app app, npxIndex is 9 and the name is 3
        // characters long. So packagePath is /usr/bin/npx, argIndex is 13 and arguments is
        // create-react-app app, with the one separator character skipped.
        String packagePath = path.substring(0, npxIndex + packageName.length());
        int argIndex = npxIndex + packageName.length() + 1;
        if (argIndex < path.length()) {
            String arguments = path.substring(npxIndex + packageName.length() + 1);

            return new NpxNodePackage(packagePath, arguments);
        }

        return new NpxNodePackage(packagePath);
    }


}
