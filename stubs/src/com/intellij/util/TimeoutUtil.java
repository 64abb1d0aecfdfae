/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util;

public class TimeoutUtil {
    public static long getDurationMillis(long startNanos) { return (System.nanoTime() - startNanos) / 1_000_000; }

}
