/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.util.io;

public class OSAgnosticPathUtil {
    public static boolean startsWithWindowsDrive(String path) {
        return path.length() >= 2 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':';
    }

    public static boolean isAbsoluteDosPath(String path) {
        return path.length() >= 3 && startsWithWindowsDrive(path) && (path.charAt(2) == '/' || path.charAt(2) == '\\');
    }

    public static boolean isAbsolute(String path) {
        return path.startsWith("/") || path.startsWith("\\\\") || isAbsoluteDosPath(path);
    }

    public static boolean startsWith(String path, String prefix) {
        String p = path.replace('\\', '/'), q = prefix.replace('\\', '/');
        if (!p.startsWith(q)) return false;
        return p.length() == q.length() || q.endsWith("/") || p.charAt(q.length()) == '/';
    }
}
