/*
 * Base for one kind of Node.js interpreter, giving its name, its availability, its interpreters
 * and a lookup by reference name. resolveReference builds on findByReferenceName, wrapping a match
 * in a result and returning null otherwise; the project argument is not used here.
 */
package com.obriro.nodejs.interpreter;

import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NodeJsInterpreterType<T extends NodeJsInterpreter> {

    @NotNull
    public abstract String getName();

    public boolean isAvailable() {
        return true;
    }

    @Nullable
    public abstract T findByReferenceName(@NotNull String referenceName);

    @NotNull
    public abstract Collection<T> getInterpreters();

    /**
     * The default empty list means a type adds no alias references in
     * NodeJsInterpreterRefList.create unless it overrides this.
     */
    @NotNull
    public List<NodeJsInterpreterRef> getInterpreterRefs() {
        return Collections.emptyList();
    }

    @Nullable
    public NodeInterpreterResolveResult<T> resolveReference(@Nullable Project project, @NotNull String referenceName) {
        T nodeJsInterpreter = findByReferenceName(referenceName);
        if (nodeJsInterpreter != null) {
            return new NodeInterpreterResolveResult<>(nodeJsInterpreter);
        }
        return null;
    }

    @Override
    public String toString() {
        return getName();
    }
}
