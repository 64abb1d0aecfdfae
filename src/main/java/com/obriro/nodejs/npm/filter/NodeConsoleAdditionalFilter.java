package com.obriro.nodejs.npm.filter;

import com.obriro.nodejs.utils.NodePlatformUtils;
import com.intellij.execution.filters.AbstractFileHyperlinkFilter;
import com.intellij.execution.filters.FileHyperlinkRawData;
import com.intellij.execution.filters.FileHyperlinkRawDataFinder;
import com.intellij.execution.filters.PatternBasedFileHyperlinkRawDataFinder;
import com.intellij.execution.filters.PatternHyperlinkFormat;
import com.intellij.execution.filters.PatternHyperlinkPart;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeConsoleAdditionalFilter extends AbstractFileHyperlinkFilter implements DumbAware {
    /**
     * Shared finder that parse delegates to; it holds only static state, so every filter instance
     * can use the same object.
     */
    public static final FileHyperlinkRawDataFinder FINDER = new NodeAdditionalFinder();

    private static class NodeAdditionalFinder implements FileHyperlinkRawDataFinder {
        /**
         * The path must begin with '/' or a word character and may follow an optional ">> " and
         * whitespace; the lazy path stops at the first ":digits" that is followed by whitespace,
         * ": " or the end of the line.
         */
        private static final FileHyperlinkRawDataFinder PATTERN_FINDER = new PatternBasedFileHyperlinkRawDataFinder(
                new PatternHyperlinkFormat(
                        // two alternatives:
                        // /file/path:line: message
                        // /file/path:line:column: message
                        Pattern.compile("^(?:>> )?\\s*([/\\w].*?):(\\d+)(:\\d+)?(?:\\s|: |$)"),
                        false,
                        false,
                    PatternHyperlinkPart.PATH,
                    PatternHyperlinkPart.LINE,
                    PatternHyperlinkPart.COLUMN)
        );

        @Override
        public @NotNull List<FileHyperlinkRawData> find(@NotNull String line) {
            // The "@(" form takes precedence, and at most one link from it is returned per line;
            // the regex finder is consulted only when it yields nothing.
            FileHyperlinkRawData res = NodeConsoleAdditionalFilter.parseFirefoxLikeLink(line);
            return res != null ? Collections.singletonList(res) : PATTERN_FINDER.find(line);
        }
    }

    public NodeConsoleAdditionalFilter(@NotNull Project project, @Nullable File baseDir) {
        // A null base directory is passed on as a null path rather than failing.
        super(project, baseDir == null ? null : baseDir.getPath());
    }
    @Override
    public @NotNull List<FileHyperlinkRawData> parse(@NotNull String line) {
        return FINDER.find(line);
    }

    @Override
    public @Nullable VirtualFile findFile(@NotNull String filePath) {
        // The scheme prefix is removed first so the WSL conversion and the base-class lookup see a
        // plain path.
        filePath = StringUtil.trimStart(filePath, "file://");
        filePath = convertWslPath(filePath);
        return super.findFile(filePath);
    }

    static @NotNull String convertWslPath(@NotNull String wslPath) {
        // Off Windows the path is returned unchanged.
        if (!SystemInfo.isWindows) return wslPath;
        return NodePlatformUtils.convertWslPath( wslPath);
    }

    @Nullable
    private static FileHyperlinkRawData parseFirefoxLikeLink(@NotNull String line) {
        int ind = line.indexOf("@(");
        // Tries each "@(" occurrence left to right and returns the first that parses, so a
        // malformed earlier one does not hide a valid later one.
        while (ind >= 0) {
            FileHyperlinkRawData link = parseFirefoxLikeLinkAt(line, ind + 2);
            if (link != null) return link;

            // Searching resumes just past the current "@(" so the loop always advances and ends.
            ind = line.indexOf("@(", ind + 2);
        }
        return null;
    }

    // parses "path:line)" or "path:line:column)" starting at pathStartInd
    @Nullable
    private static FileHyperlinkRawData parseFirefoxLikeLinkAt(@NotNull String line, int pathStartInd) {
        int length = line.length();
        int pathEndInd = line.indexOf(':', pathStartInd);
        // The path runs up to the first ':' after "@(" and must be at least four characters long;
        // a missing colon makes indexOf return -1, which is also rejected here.
        if (pathEndInd <= 0 || pathEndInd - pathStartInd <= 3) return null;

        int lineNumberStartInd = pathEndInd + 1;
        int lineNumberEndInd = lineNumberStartInd;
        while (lineNumberEndInd < length && Character.isDigit(line.charAt(lineNumberEndInd))) {
            lineNumberEndInd++;
        }
        // At least one digit must follow the colon.
        if (lineNumberStartInd == lineNumberEndInd) return null;

        int columnNumber = -1;
        int lastNumberEndInd = lineNumberEndInd;
        if (lineNumberEndInd < length && line.charAt(lineNumberEndInd) == ':') {
            int columnNumberStartInd = lineNumberEndInd + 1;
            int columnNumberEndInd = columnNumberStartInd;
            while (columnNumberEndInd < length && Character.isDigit(line.charAt(columnNumberEndInd))) {
                columnNumberEndInd++;
            }
            // A colon with no digits after it rejects the whole link instead of falling back to a
            // line-only link.
            if (columnNumberStartInd == columnNumberEndInd) return null;
            columnNumber = StringUtil.parseInt(line.substring(columnNumberStartInd, columnNumberEndInd), -1) - 1;
            lastNumberEndInd = columnNumberEndInd;
        }

        if (lastNumberEndInd < length && line.charAt(lastNumberEndInd) == ')') {
            int lineNumber = StringUtil.parseInt(line.substring(lineNumberStartInd, lineNumberEndInd), -1) - 1;
            String sourcePath = line.substring(pathStartInd, pathEndInd);
            // The link range ends before the ')', so the parenthesis itself is not part of the
            // hyperlink.
            return new FileHyperlinkRawData(sourcePath, lineNumber, columnNumber, pathStartInd, lastNumberEndInd);
        } else {
            return null;
        }
    }
}
