/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.wsl;

/** No Windows Subsystem for Linux on this machine. */
public class WSLUtil {
    /** The Windows form of a WSL mount path; none here. */
    public static String getWindowsPath(String wslPath, String mountRoot) { return null; }

    public static String getMsId(String distributionName) { return distributionName; }
}
