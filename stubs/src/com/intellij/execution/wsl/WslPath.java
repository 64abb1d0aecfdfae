/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.wsl;

/** A path inside a WSL distribution (\\wsl$\distro\path on Windows); never found on this machine. */
public final class WslPath {
    public static final Companion Companion = new Companion();

    private final String distributionId;

    public WslPath(String distributionId) { this.distributionId = distributionId; }

    public String getDistributionId() { return distributionId; }

    public static final class Companion {
        private Companion() {}

        public WslPath parseWindowsUncPath(String windowsUncPath) { return null; }
    }
}
