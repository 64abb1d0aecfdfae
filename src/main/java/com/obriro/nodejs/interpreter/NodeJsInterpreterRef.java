/*
 * Names a Node.js interpreter by a string, either a path normalized to forward slashes or a
 * special value, and resolves that name to an interpreter for a project. The value 'project'
 * stands for whatever NodeJsInterpreterManager currently holds, and dereferenceIfProject swaps it
 * for that ref before resolving. An empty name, made from a null interpreter, resolves to nothing.
 * Lookup goes only through NodeJsLocalInterpreterType, and two refs are equal exactly when their
 * names are equal.
 */
package com.obriro.nodejs.interpreter;

import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreterType;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreterUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodeJsInterpreterRef {
    /**
     * The name that marks the project ref; both create(null) and createProjectRef produce it.
     */
    public static final String PROJECT_LEVEL = "project";
    /**
     * Never null: both constructors assign either a normalized string or an empty one.
     */
    private final String referenceName;

    private NodeJsInterpreterRef(@NotNull String referencePath) {
        if (referencePath == null) {
            reportNullViolation(0);
        }
        // Example: C:\nodejs\node.exe is stored as C:/nodejs/node.exe, so equality ignores the
        // separator style.
        referenceName = FileUtil.toSystemIndependentName(referencePath);
    }

    private NodeJsInterpreterRef(@Nullable NodeJsInterpreter nodeJsInterpreter) {
        if (nodeJsInterpreter == null) {
            // A null interpreter gives the empty name, which resolveResultWithoutAliases maps to
            // null.
            referenceName = "";
        } else {
            referenceName = FileUtil.toSystemIndependentName(nodeJsInterpreter.getReferenceName());
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Equality and hashCode use only the normalized name, so a ref built from a string equals
        // one built from an interpreter whose reference name is that string.
        return referenceName.equals(((NodeJsInterpreterRef) obj).referenceName);
    }

    @Override
    public int hashCode() {
        return referenceName.hashCode();
    }

    @Override
    public String toString() {
        return referenceName;
    }

    @NotNull
    public String getReferenceName() {
        String name = referenceName;
        if (name == null) {
            reportNullViolation(1);
        }
        return name;
    }

    public boolean isProjectRef() {
        return PROJECT_LEVEL.equals(referenceName);
    }

    /**
     * True for any ref that is neither the project ref nor accepted by
     * NodeJsLocalInterpreterUtil.isNodeFromPathRef.
     */
    public boolean isConstantRef() {
        return !PROJECT_LEVEL.equals(referenceName) && !NodeJsLocalInterpreterUtil.isNodeFromPathRef(this);
    }

    /**
     * First follows the project ref to the manager's ref, then resolves it; returns null when
     * there is no result or no interpreter.
     */
    @Nullable
    public NodeJsInterpreter resolve(@NotNull Project project) {
        if (project == null) {
            reportNullViolation(2);
        }
        NodeInterpreterResolveResult<?> resolveResult = resolveResult(project);
        if (resolveResult != null) {
            return resolveResult.getInterpreter();
        }
        return null;
    }

    @Nullable
    public NodeInterpreterResolveResult<?> resolveResult(@NotNull Project project) {
        if (project == null) {
            reportNullViolation(3);
        }
        return dereferenceIfProject(project).resolveResultWithoutAliases(project);
    }

    @NotNull
    public NodeJsInterpreterRef dereferenceIfProject(@NotNull Project project) {
        if (project == null) {
            reportNullViolation(4);
        }
        // One step is enough: the manager's ref is never the project ref, because it maps a stored
        // 'project' to node and setInterpreterRef rejects the project ref.
        NodeJsInterpreterRef nodeJsInterpreterRef = isProjectRef() ? NodeJsInterpreterManager.getInstance(project).initInterpreterRef() : this;
        if (nodeJsInterpreterRef == null) {
            reportNullViolation(5);
        }
        return nodeJsInterpreterRef;
    }

    /**
     * Unlike resolve, a project ref is passed to the local type unchanged, under the name
     * 'project'.
     */
    @Nullable
    public NodeJsInterpreter resolveWithoutAliases(@NotNull Project project) {
        if (project == null) {
            reportNullViolation(6);
        }
        NodeInterpreterResolveResult<?> resolveResult = resolveResultWithoutAliases(project);
        if (resolveResult != null) {
            return resolveResult.getInterpreter();
        }
        return null;
    }

    /**
     * Returns a result holding an interpreter when the local type finds one, and the local type's
     * empty result when it gives one. Returns null when the name is empty, when the local type is
     * unavailable, or when it returns null. The project may be null here and is passed on as is.
     */
    @Nullable
    public NodeInterpreterResolveResult<?> resolveResultWithoutAliases(@Nullable Project project) {
        if (referenceName.isEmpty()) {
            return null;
        }
        NodeInterpreterResolveResult<?> result = null;
        NodeJsLocalInterpreterType nodeJsLocalInterpreterType = NodeJsLocalInterpreterType.getInstance();
        if (nodeJsLocalInterpreterType.isAvailable()) {
            NodeInterpreterResolveResult<?> localResult = nodeJsLocalInterpreterType.resolveReference(project, referenceName);
            if (localResult == null || localResult.getInterpreter() == null) {
                if (localResult != null) {
                    result = localResult;
                }
            } else {
                return localResult;
            }
        }
        return result;
    }

    @NotNull
    public static NodeJsInterpreterRef createProjectRef() {
        return new NodeJsInterpreterRef(PROJECT_LEVEL);
    }

    @NotNull
    public static NodeJsInterpreterRef create(@Nullable String referencePath) {
        return new NodeJsInterpreterRef(StringUtil.notNullize(referencePath, PROJECT_LEVEL));
    }

    @NotNull
    public static NodeJsInterpreterRef create(@Nullable NodeJsInterpreter nodeJsInterpreter) {
        return new NodeJsInterpreterRef(nodeJsInterpreter);
    }

    /**
     * Codes 1 and 5 are null returns of getReferenceName and dereferenceIfProject and throw
     * IllegalStateException. Code 0 is a null referencePath in the constructor, and codes 2, 3, 4
     * and 6 are a null project in resolve, resolveResult, dereferenceIfProject and
     * resolveWithoutAliases; all of these throw IllegalArgumentException.
     */
    private static void reportNullViolation(int code) {
        String format;
        Object[] args;
        switch (code) {
            case 1:
            case 5:
                format = "@NotNull method %s.%s must not return null";
                break;
            default:
                format = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
                break;
        }
        switch (code) {
            case 1:
            case 5:
                args = new Object[2];
                break;
            default:
                args = new Object[3];
                break;
        }
        switch (code) {
            case 1:
            case 5:
                args[0] = "com/obriro/nodejs/interpreter/NodeJsInterpreterRef";
                break;
            case 2:
            case 3:
            case 4:
            case 6:
                args[0] = "project";
                break;
            default:
                args[0] = "referencePath";
                break;
        }
        switch (code) {
            case 1:
                args[1] = "getReferenceName";
                break;
            case 5:
                args[1] = "dereferenceIfProject";
                break;
            default:
                args[1] = "com/obriro/nodejs/interpreter/NodeJsInterpreterRef";
                break;
        }
        switch (code) {
            case 1:
            case 5:
                break;
            case 2:
                args[2] = "resolve";
                break;
            case 3:
                args[2] = "resolveResult";
                break;
            case 4:
                args[2] = "dereferenceIfProject";
                break;
            case 6:
                args[2] = "resolveWithoutAliases";
                break;
            default:
                args[2] = "<init>";
                break;
        }
        String message = String.format(format, args);
        switch (code) {
            case 1:
            case 5:
                throw new IllegalStateException(message);
            default:
                throw new IllegalArgumentException(message);
        }
    }
}
