/*
 * NodePackage given by a path that counts as valid only when the path is non-blank and NodeUtil
 * reports a local file kind for it. validateAndGetErrorMessage turns that check into null or a
 * localized message naming the package, with separate messages for a blank path and for one that
 * does not exist locally. getPresentablePath shows absolute Unix-style paths unchanged when
 * running on Windows.
 */
package com.obriro.nodejs.boilerplate.npm;

import com.obriro.nodejs.NodeJsBundle;
import com.obriro.nodejs.boilerplate.node.NodePackage;
import com.obriro.nodejs.utils.NodePlatformUtils;
import com.obriro.nodejs.utils.NodeUtil;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NpmNodePackage extends NodePackage {

    public NpmNodePackage(@NotNull String path) {
        super(path);
    }

    @Override
    public boolean isValid() {
        return !StringUtil.isEmptyOrSpaces(getSystemIndependentPath()) && isValidLocalFileOrDirectory();
    }

    private boolean isValidLocalFileOrDirectory() {
        return NodeUtil.getLocalFileKind(getSystemDependentPath()) != null;
    }

    @Nullable
    @Override
    public String validateAndGetErrorMessage(@NotNull String packageName) {
        // Blank is checked first so an empty path gets the "unspecified" message rather than "no
        // such directory".
        if (StringUtil.isEmptyOrSpaces(getSystemDependentPath())) {
            return NodeJsBundle.message("dialog.message.unspecified.package", packageName);
        }
        if (isValid()) {
            return null;
        }
        return NodeJsBundle.message("dialog.message.invalid.package.no.such.directory", packageName);
    }

    @NotNull
    @Override
    public String getPresentablePath() {
        // On Windows an absolute Unix path is shown in its system-independent form instead of the
        // superclass presentation.
        if (SystemInfo.isWindows && NodePlatformUtils.isAbsoluteUnixFilePath(getSystemIndependentPath())) {
            return getSystemIndependentPath();
        } else {
            return super.getPresentablePath();
        }
    }
}
