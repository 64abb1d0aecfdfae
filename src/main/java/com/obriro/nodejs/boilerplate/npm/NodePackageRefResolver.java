/*
 * Resolves a package reference to a NodePackage: a reference that carries a constant package is
 * answered directly, and any other is looked up by its reference name against the given
 * interpreter. Lookups are memoized per reference name, and resolve empties that memo whenever the
 * interpreter differs from the previous call's or the IDE's external-changes counter has moved;
 * the two volatile fields carry that state between calls. doResolveRef does the uncached work:
 * interpreter lookup, then a PATH search for local interpreters, then a name-only fallback.
 */
package com.obriro.nodejs.boilerplate.npm;

import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.boilerplate.node.NodePackageRef;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.obriro.nodejs.utils.NodeUtil;
import com.intellij.ide.SaveAndSyncHandler;
import com.intellij.openapi.util.text.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodePackageRefResolver {

    /**
     * Keyed by reference name; values are never null because doResolveRef returns a package on
     * every branch.
     */
    private final Map<String, NodePackage> nodePackageCache = new HashMap<>();
    private volatile NodeJsInterpreter lastInterpreter;
    private volatile long lastExternalChangesCount;

    @Nullable
    public NodePackage resolve(@NotNull NodePackageRef nodePackageRef, @Nullable NodeJsInterpreter nodeJsInterpreter) {
        NodePackage constantPackage = nodePackageRef.getConstantPackage();
        if (constantPackage != null) {
            return constantPackage;
        }
        if (nodeJsInterpreter == null) {
            return null;
        }

        // Drop cached packages when the interpreter changes or external file changes were detected
        long modificationCount =
                SaveAndSyncHandler.getInstance().getExternalChangesTracker().getModificationCount();
        // On the first call lastInterpreter is null, so equals is false and the still-empty cache
        // is cleared harmlessly.
        if (!nodeJsInterpreter.equals(lastInterpreter) || lastExternalChangesCount != modificationCount) {
            nodePackageCache.clear();
        }

        // Recorded before the blank-name check so a rejected reference still updates the state the
        // next call compares against.
        lastInterpreter = nodeJsInterpreter;
        lastExternalChangesCount = modificationCount;

        String referenceName = nodePackageRef.getReferenceName();
        if (StringUtil.isEmptyOrSpaces(referenceName)) {
            return null;
        }

        NodePackage nodePackage = nodePackageCache.get(referenceName);
        if (nodePackage == null) {
            nodePackage = doResolveRef(referenceName, nodeJsInterpreter);
            // A name that was not found is cached as its name-only fallback and is not looked up
            // again until the cache is cleared.
            nodePackageCache.put(referenceName, nodePackage);
        }

        return nodePackage;
    }

    @NotNull
    public NodePackage doResolveRef(@NotNull String referenceName, @NotNull NodeJsInterpreter nodeJsInterpreter) {
        NodePackage nodePackage = NodeUtil.findBinaryFilePackage(nodeJsInterpreter, referenceName);
        if (nodePackage != null) {
            return nodePackage;
        }

        // The PATH search runs only for local interpreters; any other kind goes straight to the
        // fallback.
        if (nodeJsInterpreter instanceof NodeJsLocalInterpreter) {
            nodePackage = NodeUtil.findLocalBinaryFilePackageInPath(referenceName);
        }

        if (nodePackage == null) {
            return new NodePackage(referenceName);
        } else {
            return nodePackage;
        }
    }
}
