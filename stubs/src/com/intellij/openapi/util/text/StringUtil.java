/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.util.text;

import java.util.Collection;
import java.util.Locale;

public class StringUtil {
    public static boolean isEmpty(CharSequence s) { return s == null || s.length() == 0; }
    public static boolean isNotEmpty(CharSequence s) { return !isEmpty(s); }
    public static boolean isEmptyOrSpaces(CharSequence s) { return s == null || s.toString().isBlank(); }
    public static String notNullize(String s) { return s == null ? "" : s; }
    public static String notNullize(String s, String def) { return s == null ? def : s; }
    public static String nullize(String s) { return isEmpty(s) ? null : s; }

    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return a.toString().contentEquals(b);
    }

    public static boolean contains(CharSequence s, int start, int end, char c) {
        for (int i = start; i < end; i++) if (s.charAt(i) == c) return true;
        return false;
    }
    public static boolean containsChar(String s, char c) { return s.indexOf(c) >= 0; }
    public static boolean containsAnyChar(String s, String chars) {
        for (int i = 0; i < chars.length(); i++) if (s.indexOf(chars.charAt(i)) >= 0) return true;
        return false;
    }
    public static boolean containsIgnoreCase(String where, String what) {
        return where != null && what != null && where.toLowerCase(Locale.ROOT).contains(what.toLowerCase(Locale.ROOT));
    }

    public static boolean startsWith(CharSequence s, CharSequence prefix) { return s.toString().startsWith(prefix.toString()); }
    public static boolean startsWithIgnoreCase(String s, String prefix) { return s.regionMatches(true, 0, prefix, 0, prefix.length()); }
    public static boolean startsWithChar(CharSequence s, char c) { return s != null && s.length() > 0 && s.charAt(0) == c; }

    public static String trimStart(String s, String prefix) { return s.startsWith(prefix) ? s.substring(prefix.length()) : s; }
    public static String trimEnd(String s, char c) { return !s.isEmpty() && s.charAt(s.length() - 1) == c ? s.substring(0, s.length() - 1) : s; }

    public static String toLowerCase(String s) { return s == null ? null : s.toLowerCase(Locale.ROOT); }
    public static String replace(String s, String from, String to) { return s.replace(from, to); }
    public static String join(Collection<String> items, String sep) { return String.join(sep, items); }

    public static String first(String s, int max, boolean ellipsis) {
        return s.length() <= max ? s : s.substring(0, max) + (ellipsis ? "..." : "");
    }

    public static int parseInt(String s, int def) {
        try { return s == null ? def : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; }
    }
    public static long parseLong(String s, long def) {
        try { return s == null ? def : Long.parseLong(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    public static String unquoteString(String s) {
        if (s.length() >= 2) {
            char c = s.charAt(0);
            if ((c == '"' || c == '\'') && s.charAt(s.length() - 1) == c) return s.substring(1, s.length() - 1);
        }
        return s;
    }

    public static String wrapWithDoubleQuote(String s) { return '"' + s + '"'; }

    public static String escapeChars(String s, char... chars) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            for (char e : chars) if (c == e) { b.append('\\'); break; }
            b.append(c);
        }
        return b.toString();
    }

    public static String getMessage(Throwable t) {
        String m = t.getMessage();
        return isEmpty(m) ? t.getClass().getSimpleName() : m;
    }
}
