/*
 * A NodePackage that also carries a command's argument list, which takes part in equality, hashing
 * and toString. Validity depends only on the list being non-empty. The version comes from the
 * package argument: the entry after "--package", or else the first entry not starting with "-". A
 * version suffix after an '@' not at position 0 is parsed directly. Otherwise an invalid name
 * resolves to null and a valid one falls back to the superclass lookup.
 */
package com.obriro.nodejs.boilerplate.tsx;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.utils.NodePlatformUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.SemVer;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class TsxNodePackage extends NodePackage {
    /**
     * Stored as passed, without copying, and returned as-is by getArguments.
     */
    private final List<String> arguments;

    public TsxNodePackage(@NotNull final String packagePath) {
        this(packagePath, Collections.emptyList());
    }
    public TsxNodePackage(@NotNull final String packagePath, @NotNull final List<String> arguments) {
        super(packagePath);
        this.arguments = arguments;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (!(obj instanceof TsxNodePackage))
            return false;
        final TsxNodePackage that = (TsxNodePackage) obj;
        // Both the superclass fields and the argument lists must match.
        return super.equals(obj) && Objects.equals(this.arguments, that.arguments);
    }
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), this.arguments);
    }

    @Override
    @NotNull
    public String toString() {
        return super.toString() + ", arguments=" + this.arguments;
    }


    @Override
    public @NotNull String getPresentablePath() {
        return getSystemIndependentPath();
    }

    @Override
    @NotNull
    public Promise<SemVer> getVersionPromise() {
        final String packageName = getPackageName(arguments);
        if (packageName == null) return Promises.resolvedPromise(null);

        final int atLastIndexOf = packageName.lastIndexOf('@');
        if (atLastIndexOf > 0)
            return Promises.resolvedPromise(SemVer.parseFromText(packageName.substring(atLastIndexOf + 1)));
        // A non-null result is an error message, so invalid names resolve to null instead of
        // querying the superclass.
        if (NodePlatformUtils.validatePackageName(packageName) != null) return Promises.resolvedPromise(null);

        return super.getVersionPromise();
    }

    @Override
    public boolean isValid() {
        // Any non-empty list counts, whatever its contents.
        return !arguments.isEmpty();
    }

    @Override
    @Nullable
    public String validateAndGetErrorMessage(@NotNull final String packageName) {
        // The packageName parameter is not used; the result depends only on the arguments.
        if (isValid())
            return null;
        return NodeJsBundle.message("dialog.message.invalid.npx.command");
    }

    @Nullable
    private String getPackageName(@NotNull final List<String> arguments) {
        // For ["--package", "tsx", "run"] this returns "tsx"; if "--package" is last, the search
        // below returns the first non-dash entry, or null when none exists.
        final int packageInd = arguments.indexOf("--package");
        if (packageInd >= 0 && packageInd + 1 < arguments.size()) {
            return arguments.get(packageInd + 1);
        }
        return ContainerUtil.find(arguments, argument -> !argument.startsWith("-"));
    }

    public List<String> getArguments() {
        return arguments;
    }
}
