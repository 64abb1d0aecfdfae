/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.application;

/** Name and version of this host. */
public class ApplicationInfo {
    private static final ApplicationInfo INSTANCE = new ApplicationInfo();

    public static ApplicationInfo getInstance() {
        return INSTANCE;
    }

    public String getFullApplicationName() {
        return "IDE stand-in 1.0";
    }

    public String getVersionName() {
        return "IDE stand-in";
    }

    public BuildNumber getBuild() {
        return new BuildNumber("SI-1.0");
    }

    public record BuildNumber(String asString) {
    }
}
