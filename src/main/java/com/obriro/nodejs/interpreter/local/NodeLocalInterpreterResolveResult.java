/*
 * Holds the outcome of resolving a local Node interpreter: the interpreter, which may be null and
 * goes to the superclass, plus an optional version file name and content. The values are set once
 * in the constructor and are only read afterwards.
 */
package com.obriro.nodejs.interpreter.local;

import com.obriro.nodejs.interpreter.NodeInterpreterResolveResult;

import org.jetbrains.annotations.Nullable;

public class NodeLocalInterpreterResolveResult extends NodeInterpreterResolveResult<NodeJsLocalInterpreter> {
    private final String nodeVersionFileName;
    private final String nodeVersionFileContent;

    public NodeLocalInterpreterResolveResult(@Nullable NodeJsLocalInterpreter nodeJsLocalInterpreter) {
        // Both version-file values are left null in this case.
        this(nodeJsLocalInterpreter,null, null);
    }

    public NodeLocalInterpreterResolveResult(@Nullable NodeJsLocalInterpreter nodeJsLocalInterpreter, @Nullable String nodeVersionFileName, @Nullable String nodeVersionFileContent) {
        super(nodeJsLocalInterpreter);
        this.nodeVersionFileName = nodeVersionFileName;
        this.nodeVersionFileContent = nodeVersionFileContent;
    }

    public String getNodeVersionFileName() {
        return nodeVersionFileName;
    }

    public String getNodeVersionFileContent() {
        return nodeVersionFileContent;
    }

}
