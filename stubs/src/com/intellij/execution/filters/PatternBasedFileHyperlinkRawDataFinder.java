/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.filters;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/** Finds links with the first of its formats that matches the line. */
public class PatternBasedFileHyperlinkRawDataFinder implements FileHyperlinkRawDataFinder {
    private final PatternHyperlinkFormat[] formats;

    public PatternBasedFileHyperlinkRawDataFinder(PatternHyperlinkFormat... formats) {
        this.formats = formats;
    }

    @Override
    public List<FileHyperlinkRawData> find(String line) {
        for (PatternHyperlinkFormat format : formats) {
            List<FileHyperlinkRawData> found = new ArrayList<>();
            Matcher m = format.getPattern().matcher(line);
            while (m.find()) {
                FileHyperlinkRawData data = toData(format, m);
                if (data != null) found.add(data);
                if (m.end() == m.start() && m.end() >= line.length()) break;
            }
            if (!found.isEmpty()) return found;
        }
        return List.of();
    }

    private static FileHyperlinkRawData toData(PatternHyperlinkFormat format, Matcher m) {
        String path = null;
        int line = -1, column = -1, start = -1, end = -1;
        PatternHyperlinkPart[] parts = format.getParts();
        for (int i = 0; i < parts.length && i < m.groupCount(); i++) {
            String text = m.group(i + 1);
            if (text == null) continue;
            if (start < 0) start = m.start(i + 1);
            end = Math.max(end, m.end(i + 1));
            switch (parts[i]) {
                case PATH -> path = text;
                case LINE -> line = number(text, format.isZeroBasedLine());
                case COLUMN -> column = number(text, format.isZeroBasedColumn());
            }
        }
        return path == null || path.isBlank() ? null : new FileHyperlinkRawData(path, line, column, start, end);
    }

    private static int number(String text, boolean zeroBased) {
        String digits = text.replaceAll("\\D", "");
        if (digits.isEmpty()) return -1;
        try {
            int n = Integer.parseInt(digits);
            return zeroBased ? n : n - 1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
