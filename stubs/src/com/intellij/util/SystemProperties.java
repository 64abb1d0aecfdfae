/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util;

public class SystemProperties {
    public static String getUserHome() { return System.getProperty("user.home"); }
}
