/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SemVer implements Comparable<SemVer> {
    private static final Pattern P = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(?:-([0-9A-Za-z.-]+))?(?:\\+[0-9A-Za-z.-]+)?");
    private final String raw;
    private final int major, minor, patch;
    private final String pre;

    private SemVer(String raw, int major, int minor, int patch, String preRelease) {
        this.raw = raw; this.major = major; this.minor = minor; this.patch = patch; this.pre = preRelease;
    }

    public static SemVer parseFromText(String text) {
        if (text == null) return null;
        Matcher m = P.matcher(text);
        if (!m.matches()) return null;
        try {
            return new SemVer(text, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), m.group(4));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getRawVersion() { return raw; }

    public boolean isGreaterOrEqualThan(int maj, int min, int pat) {
        return compareTo(new SemVer(maj + "." + min + "." + pat, maj, min, pat, null)) >= 0;
    }

    @Override
    public int compareTo(SemVer o) {
        int c = Integer.compare(major, o.major);
        if (c == 0) c = Integer.compare(minor, o.minor);
        if (c == 0) c = Integer.compare(patch, o.patch);
        if (c != 0) return c;
        if (pre == null || o.pre == null) return pre == null ? (o.pre == null ? 0 : 1) : -1;
        String[] a = pre.split("\\."), b = o.pre.split("\\.");
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            boolean na = a[i].matches("\\d+"), nb = b[i].matches("\\d+");
            int r = na && nb ? Long.compare(Long.parseLong(a[i]), Long.parseLong(b[i])) : na ? -1 : nb ? 1 : a[i].compareTo(b[i]);
            if (r != 0) return r;
        }
        return Integer.compare(a.length, b.length);
    }

    @Override
    public boolean equals(Object o) { return o instanceof SemVer s && compareTo(s) == 0; }

    @Override
    public int hashCode() { return (major * 31 + minor) * 31 + patch; }

    @Override
    public String toString() { return raw; }
}
