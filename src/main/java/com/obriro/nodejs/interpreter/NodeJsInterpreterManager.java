/*
 * Keeps the project's chosen interpreter as a NodeJsInterpreterRef, persisted as a string in the
 * project's PropertiesComponent and cached in a field. initInterpreterRef loads the ref on first
 * use, getInterpreter and getInterpreterPath resolve it, and setInterpreterRef writes the storage
 * and the field together. The cached ref is never the project ref itself, so
 * NodeJsInterpreterRef.dereferenceIfProject needs only one step when it returns the ref held here.
 */
package com.obriro.nodejs.interpreter;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
public final class NodeJsInterpreterManager {
    private static final String NODEJS_INTERPRETER_PATH = "nodejs_interpreter_path";

    private final Project project;
    /**
     * Null until the first read and again after setInterpreterRef(null); it is volatile so a ref
     * set on one thread is seen by readers on other threads.
     */
    private volatile NodeJsInterpreterRef nodeJsInterpreterRef;

    public NodeJsInterpreterManager(@NotNull Project project) {
        if (project == null) {
            reportNullViolation(0);
        }
        this.project = project;
    }

    @NotNull
    public static NodeJsInterpreterManager getInstance(@NotNull Project project) {
        if (project == null) {
            reportNullViolation(1);
        }
        NodeJsInterpreterManager nodeJsInterpreterManager = project.getService(NodeJsInterpreterManager.class);
        if (nodeJsInterpreterManager == null) {
            reportNullViolation(2);
        }
        return nodeJsInterpreterManager;
    }

    @NotNull
    public synchronized NodeJsInterpreterRef initInterpreterRef() {
        if (nodeJsInterpreterRef == null) {
            // Missing, empty or 'project' values fall back to the ref named node, because caching
            // the project ref here would make dereferencing it return itself.
            String referencePath = PropertiesComponent.getInstance(project).getValue(NODEJS_INTERPRETER_PATH);
            // Example: a stored C:\nodejs\node.exe gives a ref named C:/nodejs/node.exe, and
            // nothing stored gives a ref named node.
            nodeJsInterpreterRef = StringUtil.isEmpty(referencePath) || NodeJsInterpreterRef.PROJECT_LEVEL.equals(referencePath) ? NodeJsInterpreterRef.create("node") : NodeJsInterpreterRef.create(referencePath);
        }
        // The field is read into a local so the null check and the return see the same value even
        // if setInterpreterRef runs meanwhile.
        NodeJsInterpreterRef nodeJsInterpreterRef = this.nodeJsInterpreterRef;
        if (nodeJsInterpreterRef == null) {
            reportNullViolation(3);
        }
        return nodeJsInterpreterRef;
    }

    @Nullable
    public NodeJsInterpreter getInterpreter() {
        // No project-ref step is taken here, since the cached ref is never the project ref.
        return initInterpreterRef().resolveWithoutAliases(project);
    }

    @Nullable
    public String getInterpreterPath() {
        // Returns the resolved interpreter's reference name rather than the stored string, and
        // null when nothing resolves.
        NodeJsInterpreter interpreter = initInterpreterRef().resolveWithoutAliases(project);
        if (interpreter == null) {
            return null;
        }
        return interpreter.getReferenceName();
    }

    /**
     * Null clears both the storage and the field, so the next initInterpreterRef reads the storage
     * again and falls back to node.
     */
    public synchronized void setInterpreterRef(@Nullable NodeJsInterpreterRef nodeJsInterpreterRef) {
        PropertiesComponent propertiesComponent = PropertiesComponent.getInstance(project);
        if (nodeJsInterpreterRef == null) {
            propertiesComponent.unsetValue(NODEJS_INTERPRETER_PATH);
        } else if (nodeJsInterpreterRef.isProjectRef()) {
            // Rejected because dereferenceIfProject would then return the project ref itself.
            throw new IllegalStateException("Project interpreter cannot be set to itself");
        } else {
            propertiesComponent.setValue(NODEJS_INTERPRETER_PATH, nodeJsInterpreterRef.getReferenceName());
        }
        this.nodeJsInterpreterRef = nodeJsInterpreterRef;
    }

    /**
     * Codes 2 and 3 are null returns of getInstance and initInterpreterRef and throw
     * IllegalStateException; codes 0 and 1 are a null project in the constructor or in getInstance
     * and throw IllegalArgumentException.
     */
    private static void reportNullViolation(int code) {
        String format;
        Object[] args;
        switch (code) {
            case 2:
            case 3:
                format = "@NotNull method %s.%s must not return null";
                break;
            default:
                format = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
                break;
        }
        switch (code) {
            case 2:
            case 3:
                args = new Object[2];
                break;
            default:
                args = new Object[3];
                break;
        }
        switch (code) {
            case 2:
            case 3:
                args[0] = "com/obriro/nodejs/interpreter/NodeJsInterpreterManager";
                break;
            default:
                args[0] = "project";
                break;
        }
        switch (code) {
            case 2:
                args[1] = "getInstance";
                break;
            case 3:
                args[1] = "initInterpreterRef";
                break;
            default:
                args[1] = "com/obriro/nodejs/interpreter/NodeJsInterpreterManager";
                break;
        }
        switch (code) {
            case 1:
                args[2] = "getInstance";
                break;
            case 2:
            case 3:
                break;
            default:
                args[2] = "<init>";
                break;
        }
        String message = String.format(format, args);
        switch (code) {
            case 2:
            case 3:
                throw new IllegalStateException(message);
            default:
                throw new IllegalArgumentException(message);
        }
    }
}
