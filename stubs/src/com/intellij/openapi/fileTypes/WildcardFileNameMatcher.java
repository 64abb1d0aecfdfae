/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.fileTypes;

import java.util.regex.Pattern;

/** Matches file names against a pattern with '*' and '?' wildcards, e.g. "*.test.js". */
public class WildcardFileNameMatcher implements FileNameMatcher {
    private final String pattern;
    private final Pattern regex;

    public WildcardFileNameMatcher(String pattern) {
        this.pattern = pattern;
        StringBuilder b = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '*') b.append(".*");
            else if (c == '?') b.append('.');
            else b.append(Pattern.quote(String.valueOf(c)));
        }
        regex = Pattern.compile(b.toString());
    }

    @Override
    public boolean acceptsCharSequence(CharSequence fileName) { return regex.matcher(fileName).matches(); }

    @Override
    public String toString() { return pattern; }
}
