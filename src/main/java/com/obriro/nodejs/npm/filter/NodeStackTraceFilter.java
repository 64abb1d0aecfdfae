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
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeStackTraceFilter extends AbstractFileHyperlinkFilter implements DumbAware {
    public static final FileHyperlinkRawDataFinder FINDER = new NodeStacktraceFinder();

    private static class NodeStacktraceFinder implements FileHyperlinkRawDataFinder {
        /**
         * The Babel fallback anchors on this marker, and the path is read from the text that
         * follows it.
         */
        private static final String BABEL_SYNTAX_ERROR = "SyntaxError:";

        private static final PatternBasedFileHyperlinkRawDataFinder PATTERN_FINDER = new PatternBasedFileHyperlinkRawDataFinder(

                new PatternHyperlinkFormat(
                        Pattern.compile("^(?:\\s*>>)?\\s*at\\s+(.+?):(\\d+)(:\\d+)?\\s*$"),
                        false,
                        false,
                        PatternHyperlinkPart.PATH,
                        PatternHyperlinkPart.LINE,
                        PatternHyperlinkPart.COLUMN
                ),

                new PatternHyperlinkFormat(
                        Pattern.compile("^(?:\\s*>>)?\\s*at\\s+.*\\((.+?):(\\d+)(:\\d+)?\\)\\s*$"),
                        false,
                        false,
                        PatternHyperlinkPart.PATH,
                        PatternHyperlinkPart.LINE,
                        PatternHyperlinkPart.COLUMN
                )
        );

        @Override
        public @NotNull List<FileHyperlinkRawData> find(@NotNull String line) {
            List<FileHyperlinkRawData> result = PATTERN_FINDER.find(line);
            // Regex matches take precedence, so the Babel parser runs only on lines no frame
            // pattern recognises.
            if (!result.isEmpty()) return result;

            FileHyperlinkRawData babelError = parseAsBabelError(line);
            // A null from the Babel parser becomes an empty list.
            return ContainerUtil.createMaybeSingletonList(babelError);
        }

        // SyntaxError: <path>: <message> (<line>:<column>)
        @Nullable
        private static FileHyperlinkRawData parseAsBabelError(@NotNull String line) {
            int pathEndInd = line.indexOf(BABEL_SYNTAX_ERROR);
            if (pathEndInd == -1) return null;
            // The marker must start the line or follow whitespace, so a word merely ending in
            // "SyntaxError:" is ignored.
            if (pathEndInd > 0 && !Character.isWhitespace(line.charAt(pathEndInd - 1))) return null;

            int pathStartInd = findPathStartInd(line, pathEndInd);
            // Searching from one past the start keeps the path at least one character long; the
            // path ends at the next ": ".
            pathEndInd = line.indexOf(": ", pathStartInd + 1);
            if (pathEndInd == -1) return null;
            // drop whitespace preceding the ": " separator
            while (pathEndInd > 0 && Character.isWhitespace(line.charAt(pathEndInd - 1))) {
                pathEndInd--;
            }

            return initHyperlinkRawData(line, pathStartInd, pathEndInd);
        }

        private static FileHyperlinkRawData initHyperlinkRawData(@NotNull String line, int pathStartInd, int pathEndInd) {
            // Line and column are read backwards from the last ')' on the line, regardless of what
            // the message contains.
            int colNumberEndInd = line.lastIndexOf(')');
            if (colNumberEndInd == -1) return null;

            int colNumberStartInd = findNumberStartInd(line, colNumberEndInd);
            if (colNumberStartInd == -1) return null;

            int lineNumberEndInd = colNumberStartInd - 1;
            // The column digits must be preceded directly by ':' so the pair reads as
            // "line:column".
            if (lineNumberEndInd < 0 || line.charAt(lineNumberEndInd) != ':') return null;

            int numberStartInd = findNumberStartInd(line, lineNumberEndInd);
            if (numberStartInd == -1) return null;

            int lineNumber = parseNumber(line, numberStartInd, lineNumberEndInd);
            int colNumber = parseNumber(line, colNumberStartInd, colNumberEndInd);
            if (lineNumber > 0 && colNumber > 0) {
                String sourcePath = line.substring(pathStartInd, pathEndInd);
                // Unlike the line and column, the range end is one past the ')', so the
                // parenthesis is included in the hyperlink.
                return new FileHyperlinkRawData(sourcePath, lineNumber - 1, colNumber -1, pathStartInd, colNumberEndInd + 1);
            }

            return null;
        }

        private static int findPathStartInd(@NotNull String line, int pathEndInd) {
            int pathStartInd = pathEndInd + BABEL_SYNTAX_ERROR.length();
            // Skips the whitespace after the marker; if only whitespace remains, the index ends at
            // the line length.
            while (pathStartInd < line.length() && Character.isWhitespace(line.charAt(pathStartInd))) {
                pathStartInd++;
            }
            return pathStartInd;
        }

        private static int findNumberStartInd(@NotNull String line, int numberEndInd) {
            int numberStartInd = numberEndInd - 1;
            // Returns -1 unless the character just before numberEndInd is a digit; otherwise it
            // walks left to the first digit of that run.
            if (numberStartInd < 0 || !Character.isDigit(line.charAt(numberStartInd))) return -1;
            while (numberStartInd > 0 && Character.isDigit(line.charAt(numberStartInd - 1))) {
                numberStartInd--;
            }
            return numberStartInd;
        }

        private static int parseNumber(@NotNull String line, int startInd, int endInd) {
            // An empty or out-of-bounds range, or digits that do not parse as an int, yields -1.
            if (startInd < 0 || startInd >= endInd || endInd > line.length()) return -1;
            String substring = line.substring(startInd, endInd);
            return StringUtil.parseInt(substring, -1);
        }
    }

    public NodeStackTraceFilter(@NotNull Project project, @Nullable File baseDir) {
        // The base directory is passed to the base class as an absolute path, or as null when it
        // is absent.
        super(project, baseDir != null ? baseDir.getAbsolutePath() : null);
    }

    @Override
    public @NotNull List<FileHyperlinkRawData> parse(@NotNull String line) {
        return FINDER.find(line);
    }

    @Override
    public @Nullable VirtualFile findFile(@NotNull String filePath) {
        filePath = StringUtil.trimStart(filePath, "file://");
        // Here the WSL conversion runs without an operating-system check.
        filePath = NodePlatformUtils.convertWslPath(filePath);
        return super.findFile(filePath);
    }
}
