/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util;

import java.io.File;
import java.util.Arrays;

public class ArrayUtil {
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
    public static final File[] EMPTY_FILE_ARRAY = new File[0];

    public static <T> T[] mergeArrays(T[] a, T[] b) {
        T[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
