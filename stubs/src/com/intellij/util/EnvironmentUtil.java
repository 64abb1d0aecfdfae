/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util;

import java.util.Map;

/** The environment this program was started with. */
public class EnvironmentUtil {
    public static Map<String, String> getEnvironmentMap() { return System.getenv(); }

    public static String getValue(String name) { return System.getenv(name); }
}
