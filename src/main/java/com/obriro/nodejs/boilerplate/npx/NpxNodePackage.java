/*
 * Represents a package-runner executable together with its argument list, for example npx plus a
 * package name. Equality, hashing and display all include the arguments. The version is taken from
 * an explicit "@version" on the package argument, else from the superclass unless the name fails
 * validation. blockingGetArguments waits up to five seconds for the interpreter version, then
 * prefixes "--yes" or "--ignore-existing" and pins an unversioned package argument to "@latest".
 */
package com.obriro.nodejs.boilerplate.npx;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.interpreter.NodeJsInterpreter;
import com.obriro.nodejs.utils.NodePlatformUtils;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.TimeoutUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.execution.ParametersListUtil;
import com.intellij.util.text.SemVer;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class NpxNodePackage extends NodePackage {
    private static final Logger LOG = Logger.getInstance(NpxNodePackage.class);
    /**
     * Kept as given; the one-argument constructor leaves it empty, which makes the package
     * invalid.
     */
    private final List<String> arguments;

    public NpxNodePackage(@NotNull String packagePath) {
        this(packagePath, Collections.emptyList());
    }

    public NpxNodePackage(@NotNull String packagePath, @NotNull String arguments) {
        // The string is split the way a command line is, so "--package foo bar" becomes three
        // arguments.
        this(packagePath, ParametersListUtil.parse(arguments));
    }

    public NpxNodePackage(@NotNull String packagePath, @NotNull List<String> arguments) {
        super(packagePath);
        this.arguments = arguments;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof NpxNodePackage that)) {
            return false;
        }
        // Both the base fields and the argument lists must match, in order.
        return super.equals(obj) && Objects.equals(arguments, that.arguments);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), arguments);
    }

    @Override
    public @NotNull String toString() {
        return super.toString() + ", arguments=" + arguments;
    }

    @Override
    public @NotNull String getPresentablePath() {
        return getSystemIndependentPath();
    }

    public @NotNull String getPresentableText() {
        return getPresentablePath() + " " + ParametersListUtil.join(arguments);
    }

    @Override
    public @NotNull Promise<SemVer> getVersionPromise() {
        String packageName = getPackageName(arguments);

        if (packageName == null) {
            return Promises.resolvedPromise(null);
        }

        int atLastIndexOf = packageName.lastIndexOf('@');

        // An '@' after the first character separates an explicit version from the package name.
        if (atLastIndexOf > 0) {
            return Promises.resolvedPromise(SemVer.parseFromText(packageName.substring(atLastIndexOf + 1)));
        }

        // A non-null result is a validation error, so no version is looked up for an invalid name.
        if (NodePlatformUtils.validatePackageName(packageName) != null) {
            return Promises.resolvedPromise(null);
        }

        return super.getVersionPromise();
    }

    @Override
    public boolean isValid() {
        // At least one argument is required; without one, validateAndGetErrorMessage returns the
        // invalid-npx message.
        return !arguments.isEmpty();
    }

    @Override
    public @Nullable String validateAndGetErrorMessage(@NotNull String packageName) {
        if (isValid()) {
            return null;
        }
        return NodeJsBundle.message("dialog.message.invalid.npx.command");
    }

    /**
     * Blocks until the npx arguments for the given interpreter are resolved.
     *
     * @param nodeJsInterpreter Node.js interpreter.
     * @return npx arguments.
     * @throws ExecutionException execution exception.
     */
    public @NotNull List<String> blockingGetArguments(@NotNull NodeJsInterpreter nodeJsInterpreter) throws ExecutionException {
        final long started = System.nanoTime();
        try {
            // A timeout or failure is rethrown as the platform ExecutionException, but a null
            // result raises NullPointerException instead.
            return Objects.requireNonNull(getArguments(nodeJsInterpreter).blockingGet(5, TimeUnit.SECONDS));
        } catch (java.util.concurrent.ExecutionException | TimeoutException e) {
            throw new ExecutionException(e);
        } finally {
            // The duration is logged on success and failure alike.
            LOG.info("Blocking loading Node.js version took " + TimeoutUtil.getDurationMillis(started) + " ms");
        }
    }

    private @Nullable String getPackageName(@NotNull List<String> arguments) {
        // Examples: ["--package","foo","bar"] gives "foo"; ["-y","foo"] gives "foo"; a trailing
        // ["--package"] falls through to the first non-dash argument and, finding none, gives
        // null.
        int packageInd = arguments.indexOf("--package");
        return packageInd >= 0 && packageInd + 1 < arguments.size() ? arguments.get(packageInd + 1) :
                ContainerUtil.find(arguments, argument -> !argument.startsWith("-"));
    }

    private @NotNull Promise<List<String>> getArguments(@NotNull NodeJsInterpreter nodeJsInterpreter) {
        // A version of 15 or later, or an unknown one, selects "--yes"; an older version selects
        // "--ignore-existing".
        return isNpm7orLater(nodeJsInterpreter)
                .then(useYes -> Boolean.TRUE.equals(useYes) ?
                        ContainerUtil.concat(List.of("--yes"), addLatestTagIfNeeded(arguments)) :
                        ContainerUtil.concat(List.of("--ignore-existing"), addLatestTagIfNeeded(arguments)));
    }

    private @NotNull List<String> addLatestTagIfNeeded(List<String> arguments) {
        // A missing "--package" gives -1 + 1 = 0 and a trailing one gives an index equal to the
        // size; both fail the check and fall back to the first non-dash argument.
        int packageInd = arguments.indexOf("--package") + 1;
        if (packageInd <= 0 || packageInd >= arguments.size()) {
            packageInd = ContainerUtil.indexOf(arguments, arg -> !arg.startsWith("-"));
            if (packageInd < 0) {
                return arguments;
            }
        }

        String argument = arguments.get(packageInd);
        // "foo" becomes "foo@latest" and "foo@1" is left alone, while "@scope/foo" has its '@' at
        // 0 and so becomes "@scope/foo@latest".
        if (argument.lastIndexOf('@') > 0) {
            return arguments;
        }

        // A new list is built, so the stored arguments are never altered.
        return ContainerUtil.concat(
                arguments.subList(0, packageInd),
                Collections.singletonList(argument + "@latest"),
                arguments.subList(packageInd + 1, arguments.size()));
    }

    private @NotNull Promise<Boolean> isNpm7orLater(@NotNull NodeJsInterpreter nodeJsInterpreter) {
        // The threshold is compared against the interpreter's Node.js version, not npm's own, and
        // a null version counts as later.
        return nodeJsInterpreter.provideCachedVersionOrFetch()
                .then(version -> version == null || version.isGreaterOrEqualThan(15, 0, 0));
    }

    public List<String> getArguments() {
        return arguments;
    }
}
