/*
 * What the npm project wizard collected: the interpreter, and the package (npm) chosen in the
 * package field, as the resolved package (the generator reads no more of the reference picked).
 */
package com.obriro.nodejs.settings;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.interpreter.NodeJsInterpreterRef;

import org.jetbrains.annotations.NotNull;

public class NpmGeneratorSettings {
    @NotNull private final NodeJsInterpreterRef nodeJsInterpreterRef;
    @NotNull private final NodePackage nodePackage;

    public NpmGeneratorSettings(@NotNull NodeJsInterpreterRef nodeJsInterpreterRef,
                                @NotNull NodePackageRef nodePackageRef,
                                @NotNull NodePackage nodePackage) {
        this.nodeJsInterpreterRef = nodeJsInterpreterRef;
        this.nodePackage = nodePackage;
    }

    @NotNull
    public NodeJsInterpreterRef getNodeJsInterpreterRef() {
        return nodeJsInterpreterRef;
    }

    @NotNull
    public NodePackage getNodePackage() {
        return nodePackage;
    }
}
