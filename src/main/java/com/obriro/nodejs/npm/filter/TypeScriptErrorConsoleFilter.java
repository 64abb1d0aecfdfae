/*
 * Turns TypeScript compiler and webpack console lines into file hyperlinks for an IntelliJ
 * console. parse hands each line to the nested finder. The finder first tries a "path(line,col):"
 * location, then "path[line,col]:", and only if both fail reads webpack lines that start with "@ "
 * and may carry several "line:col-col" ranges. Each match becomes a FileHyperlinkRawData holding
 * the path, the line made zero-based, a column, and the character span to underline. The parsing
 * helpers are static and keep no state.
 */
package com.obriro.nodejs.npm.filter;

import com.intellij.execution.filters.AbstractFileHyperlinkFilter;
import com.intellij.execution.filters.FileHyperlinkRawData;
import com.intellij.execution.filters.FileHyperlinkRawDataFinder;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementing DumbAware lets the platform run this filter while indexes are being built.
 */
public class TypeScriptErrorConsoleFilter extends AbstractFileHyperlinkFilter implements DumbAware {
  private static final FileHyperlinkRawDataFinder FINDER = new TypeScriptErrorFinder();

  /**
   * Skipped before the path in create, and only in this order, so ">> ERROR: a.ts(1,1):" works but
   * "ERROR: >> a.ts(1,1):" keeps ">> " in the path.
   */
  private static final String PREFIX = ">> ";
  private static final String ERROR_PREFIX = "ERROR: ";

  @SuppressWarnings("ConstantConditions")
  public TypeScriptErrorConsoleFilter(@NotNull Project project, @Nullable File baseDir) {
    // A null base directory is passed on as null; otherwise its absolute path string is passed.
    super(project, baseDir == null ? null : baseDir.getAbsolutePath());
  }

  @NotNull
  @Override
  public List<FileHyperlinkRawData> parse(@NotNull String line) {
    // Returns an empty list when no known form matches.
    return FINDER.find(line);
  }


  /**
   * Tries every open bracket in turn and returns the first followed by
   * "<digits>,<spaces><digits><close>:", or null. In "x(a) b.ts(3, 4): e" the first bracket is
   * rejected and the second matches.
   */
  @Nullable
  private static FileHyperlinkRawData parse(@NotNull final String line, final char openBracketChar, final char closeBracketChar) {
    int startInd = 0;
    final int length = line.length();
    while (startInd < length) {
      final int openParenthesesInd = line.indexOf(openBracketChar, startInd);
      if (openParenthesesInd == -1) {
        return null;
      }
      // Moving past this bracket lets a rejected candidate resume the search after it.
      startInd = openParenthesesInd + 1;

      final int lineStartInd = openParenthesesInd + 1;
      int ind = lineStartInd;
      while (ind < length && Character.isDigit(line.charAt(ind))) {
        ind++;
      }
      final int lineEndInd = ind;
      // No digits or a non-comma rejects the bracket; at end of line this falls through, but the
      // column check then fails.
      if (lineStartInd == ind || ind < length && line.charAt(ind) != ',') {
        continue;
      }
      ind++;

      while (ind < length && Character.isWhitespace(line.charAt(ind))) {
        ind++;
      }
      final int columnStartInd = ind;
      while (ind < length && Character.isDigit(line.charAt(ind))) {
        ind++;
      }
      // The column digits must be followed directly by the close bracket and then a colon.
      if (columnStartInd == ind || ind + 1 >= length || line.charAt(ind) != closeBracketChar || line.charAt(ind + 1) != ':') {
        continue;
      }

      return create(line, lineStartInd, lineEndInd, columnStartInd, ind);
    }

    return null;
  }

  @Nullable
  private static FileHyperlinkRawData create(@NotNull final String line,
                                             final int lineStartInd, final int lineEndInd,
                                             final int columnStartInd, final int columnEndInd) {
    int pathStartOffset = indexOfNonWhitespace(line, 0);
    if (pathStartOffset == -1) {
      return null;
    }
    if (line.startsWith(PREFIX, pathStartOffset)) {
      pathStartOffset += PREFIX.length();
    }
    if (line.startsWith(ERROR_PREFIX, pathStartOffset)) {
      pathStartOffset += ERROR_PREFIX.length();
    }
    // A bracket at or before the path start would leave an empty path, so no link is made.
    if (lineStartInd - 1 <= pathStartOffset) {
      return null;
    }
    int pathEndOffset = lineStartInd - 1;
    while (pathEndOffset > pathStartOffset && Character.isWhitespace(line.charAt(pathEndOffset - 1))) pathEndOffset--;
    final String path = line.substring(pathStartOffset, pathEndOffset);

    try {
      final int lineNumber = Integer.parseInt(line.substring(lineStartInd, lineEndInd));
      final int columnNumber = Integer.parseInt(line.substring(columnStartInd, columnEndInd));
      return new FileHyperlinkRawData(path, lineNumber - 1, columnNumber - 1, pathStartOffset, columnEndInd + 1);
    }
    catch (NumberFormatException ex) {
      // A digit run too long for an int lands here and yields no link.
      return null;
    }
  }

  /**
   * Returns -1 when only whitespace remains or startInd is already past the end.
   */
  private static int indexOfNonWhitespace(@NotNull final String str, final int startInd) {
    for (int i = startInd; i < str.length(); i++) {
      if (!Character.isWhitespace(str.charAt(i))) {
        return i;
      }
    }
    return -1;
  }


  // Parses lines of the form "@ <path> <line>:<column>[-<column>] ..."
  @NotNull
  private static List<FileHyperlinkRawData> parseWebpackError(@NotNull final String line) {
    // The path end is found by walking back from the line end over digits, whitespace, ':' and
    // '-'. For "@ ./src/app.ts 10:5-12" the path is "./src/app.ts".
    final int length = line.length();
    final int startInd = indexOfNonWhitespace(line, 0);
    if (startInd == -1 || length <= startInd + 1 || line.charAt(startInd) != '@' || line.charAt(startInd + 1) != ' ') {
      return Collections.emptyList();
    }
    final int pathStartInd = indexOfNonWhitespace(line, startInd + 2);
    int pathEndInd = length;
    while (pathEndInd > 0) {
      final char ch = line.charAt(pathEndInd - 1);
      if (!Character.isDigit(ch) && !Character.isWhitespace(ch) && ch != ':' && ch != '-') {
        break;
      }
      pathEndInd--;
    }
    if (pathStartInd == -1 || pathEndInd <= pathStartInd) {
      return Collections.emptyList();
    }

    List<FileHyperlinkRawData> result = null;
    int ind = pathEndInd;
    while (ind < length) {
      final FileHyperlinkRawData data = parseWebpackLink(line, pathStartInd, pathEndInd, ind);
      if (data == null) {
        break;
      }
      if (result == null) {
        result = new SmartList<>();
      }
      result.add(data);
      // The next search resumes where the last link ended, so "3:1-4 7:2-9" yields two links.
      ind = data.getHyperlinkEndInd();
    }
    return ContainerUtil.notNullize(result);
  }

  /**
   * Needs whitespace before "<digits>:<digits>" and at least one more character after the column.
   * A trailing "-<digits>" is taken into the span, which must end at whitespace or end of line.
   * "10:5" at line end is rejected.
   */
  @Nullable
  public static FileHyperlinkRawData parseWebpackLink(@NotNull final String line,
                                                      final int pathStartInd, final int pathEndInd,
                                                      final int startWhitespaceInd) {
    final int length = line.length();
    final int lineStartInd = indexOfNonWhitespace(line, startWhitespaceInd);
    if (lineStartInd == -1 || lineStartInd == startWhitespaceInd) {
      return null;
    }
    int lineEndInd = lineStartInd;
    while (lineEndInd < length && Character.isDigit(line.charAt(lineEndInd))) {
      lineEndInd++;
    }
    if (lineStartInd == lineEndInd) {
      return null;
    }
    if (lineEndInd == length || line.charAt(lineEndInd) != ':') {
      return null;
    }
    final int columnStartInd = lineEndInd + 1;
    int columnEndInd = columnStartInd;
    while (columnEndInd < length && Character.isDigit(line.charAt(columnEndInd))) {
      columnEndInd++;
    }
    if (columnStartInd == columnEndInd) {
      return null;
    }
    if (columnEndInd + 1 >= length || line.charAt(columnEndInd) != '-' && Character.isDigit(line.charAt(columnEndInd + 1))) {
      return null;
    }

    int nextColumnInd = columnEndInd + 1;
    while (nextColumnInd < length && Character.isDigit(line.charAt(nextColumnInd))) {
      nextColumnInd++;
    }
    final int hyperlinkEndInd = nextColumnInd;
    if (nextColumnInd < length && !Character.isWhitespace(line.charAt(nextColumnInd))) {
      return null;
    }

    // "/~/" in the path is rewritten to "/node_modules/".
    final String path = StringUtil.replace(line.substring(pathStartInd, pathEndInd).trim(), "/~/", "/node_modules/");
    final String lineStr = line.substring(lineStartInd, lineEndInd);
    final String columnStr = line.substring(columnStartInd, columnEndInd);
    try {
      final int lineNumber = Integer.parseInt(lineStr);
      final int columnNumber = Integer.parseInt(columnStr);
      // Only the first link, the one found directly after the path, includes the path in its span.
      // Later links start at their line number.
      final int hyperlinkStartInd = pathEndInd == startWhitespaceInd ? pathStartInd : lineStartInd;
      // Only the line is made zero-based; the column is stored as parsed.
      return new FileHyperlinkRawData(path, lineNumber - 1, columnNumber, hyperlinkStartInd, hyperlinkEndInd);
    }
    catch (NumberFormatException ex) {
      return null;
    }
  }

  private static class TypeScriptErrorFinder implements FileHyperlinkRawDataFinder {
    @NotNull
    @Override
    public List<FileHyperlinkRawData> find(@NotNull String line) {
      // Parentheses are tried before square brackets.
      FileHyperlinkRawData data = TypeScriptErrorConsoleFilter.parse(line, '(', ')');
      if (data == null) {
        data = TypeScriptErrorConsoleFilter.parse(line, '[', ']');
      }
      return data == null ?
             TypeScriptErrorConsoleFilter.parseWebpackError(line) :
             ContainerUtil.createMaybeSingletonList(data);
    }
  }
}
