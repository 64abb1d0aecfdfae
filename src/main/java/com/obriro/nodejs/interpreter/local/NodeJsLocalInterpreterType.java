/*
 * Singleton descriptor for local interpreters under the type name local. Listing and reference
 * resolution are delegated to NodeJsLocalInterpreterManager, and findByReferenceName reuses
 * resolveReference without a project.
 */
package com.obriro.nodejs.interpreter.local;

import com.obriro.nodejs.interpreter.NodeJsInterpreterRef;
import com.obriro.nodejs.interpreter.NodeJsInterpreterType;
import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodeJsLocalInterpreterType extends NodeJsInterpreterType<NodeJsLocalInterpreter> {
    private static final NodeJsLocalInterpreterType INSTANCE = new NodeJsLocalInterpreterType();

    @NotNull
    public static NodeJsLocalInterpreterType getInstance() {
        return INSTANCE;
    }

    @NotNull
    @Override
    public String getName() {
        return "local";
    }

    /**
     * @see NodeJsLocalInterpreter#getReferenceName()
     */
    @Nullable
    @Override
    public NodeJsLocalInterpreter findByReferenceName(@NotNull String referenceName) {
        // Resolving with a null project and unwrapping the result returns null whenever the
        // manager finds no match for the name.
        NodeLocalInterpreterResolveResult resolveResult = resolveReference(null, referenceName);
        return resolveResult != null ? resolveResult.getInterpreter() : null;
    }

    @NotNull
    @Override
    public Collection<NodeJsLocalInterpreter> getInterpreters() {
        return NodeJsLocalInterpreterManager.getInstance().getInterpreters();
    }

    @NotNull
    @Override
    public List<NodeJsInterpreterRef> getInterpreterRefs() {
        // Offers a single symbolic reference, node, rather than one per known interpreter.
        return Collections.singletonList(NodeJsInterpreterRef.create("node"));
    }

    @Nullable
    @Override
    public NodeLocalInterpreterResolveResult resolveReference(@Nullable Project project, @NotNull String referenceName) {
        return NodeJsLocalInterpreterManager.getInstance().resolveReference(project, referenceName);
    }
}
