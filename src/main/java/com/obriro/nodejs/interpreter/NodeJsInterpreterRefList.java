/*
 * Gathers interpreter references from the given interpreter types into two mutable lists, alias
 * references and references built from concrete interpreters, and offers them as one ordered list.
 * create collects both kinds from each type, getAllAvailableAsRefs joins them with an optional
 * project reference first, and addIfMissing adds a reference that is not yet present.
 */
package com.obriro.nodejs.interpreter;

import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreterType;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class NodeJsInterpreterRefList {

    @NotNull
    private final List<NodeJsInterpreterRef> aliasRefs;
    @NotNull
    private final List<NodeJsInterpreterRef> constantRefs;

    /**
     * Copies both inputs into new ArrayLists, so later addIfMissing calls change only this
     * object's lists and not the caller's.
     */
    private NodeJsInterpreterRefList(
            @NotNull List<NodeJsInterpreterRef> aliasRefs,
            @NotNull List<NodeJsInterpreter> constantRefs
    ) {
        this.aliasRefs = new ArrayList<>(aliasRefs);
        this.constantRefs = new ArrayList<>(ContainerUtil.map(constantRefs, NodeJsInterpreter::toRef));
    }

    /**
     * Order is the project reference (only when the flag is set), then aliases, then constants;
     * each call builds a new list, so callers may change it freely.
     */
    public List<NodeJsInterpreterRef> getAllAvailableAsRefs(boolean isDefaultProjectInterpreterField) {
        List<NodeJsInterpreterRef> result = new ArrayList<>();
        if (isDefaultProjectInterpreterField) result.add(NodeJsInterpreterRef.createProjectRef());
        result.addAll(aliasRefs);
        result.addAll(constantRefs);
        return result;
    }

    public void addIfMissing(@NotNull NodeJsInterpreterRef nodeJsInterpreterRef) {
        // Project references are never stored; getAllAvailableAsRefs supplies one when asked.
        if (nodeJsInterpreterRef.isProjectRef()) {
            return;
        }

        final List<NodeJsInterpreterRef> candidateList;
        final boolean addFirst;
        if (nodeJsInterpreterRef.isConstantRef()) {
            candidateList = constantRefs;
            addFirst = true;
        } else {
            candidateList = aliasRefs;
            addFirst = false;
        }

        if (candidateList.contains(nodeJsInterpreterRef)) {
            // already exists, we have nothing to do
            return;
        }
        // New constant references go in front of the existing constants, while new aliases go
        // after the existing aliases.
        if (addFirst) {
            candidateList.addFirst(nodeJsInterpreterRef);
        } else {
            candidateList.add(nodeJsInterpreterRef);
        }
    }

    @NotNull
    public static NodeJsInterpreterRefList create(@NotNull List<NodeJsInterpreterType<?>> nodeJsInterpreterTypes) {
        List<NodeJsInterpreterRef> interpreterRefs = new ArrayList<>();
        List<NodeJsInterpreter> nodeJsInterpreters = new ArrayList<>();
        for (NodeJsInterpreterType<?> nodeJsInterpreterType : nodeJsInterpreterTypes) {
            interpreterRefs.addAll(nodeJsInterpreterType.getInterpreterRefs());
            nodeJsInterpreters.addAll(nodeJsInterpreterType.getInterpreters());
        }
        return new NodeJsInterpreterRefList(interpreterRefs, nodeJsInterpreters);
    }

    @NotNull
    public static List<NodeJsInterpreterType<?>> getTypes() {
        return List.of(NodeJsLocalInterpreterType.getInstance());
    }
}
