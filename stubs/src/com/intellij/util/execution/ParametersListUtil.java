/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util.execution;

import java.util.ArrayList;
import java.util.List;

/** Splits a command-line string into parameters and joins them back, with double quotes. */
public class ParametersListUtil {
    /** Whitespace separates parameters; double quotes group, a backslash escapes a quote. */
    public static List<String> parse(String text) {
        List<String> result = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inQuotes = false;
        boolean hasToken = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                current.append('"');
                hasToken = true;
                i++;
            } else if (c == '"') {
                inQuotes = !inQuotes;
                hasToken = true;
            } else if (Character.isWhitespace(c) && !inQuotes) {
                if (hasToken) result.add(current.toString());
                current.setLength(0);
                hasToken = false;
            } else {
                current.append(c);
                hasToken = true;
            }
        }
        if (hasToken) result.add(current.toString());
        return result;
    }

    public static String join(List<String> parameters) {
        StringBuilder sb = new StringBuilder();
        for (String p : parameters) {
            if (sb.length() > 0) sb.append(' ');
            if (p == null) p = "";
            if (p.isEmpty() || p.chars().anyMatch(ch -> Character.isWhitespace(ch) || ch == '"')) {
                sb.append('"').append(p.replace("\"", "\\\"")).append('"');
            } else {
                sb.append(p);
            }
        }
        return sb.toString();
    }
}
