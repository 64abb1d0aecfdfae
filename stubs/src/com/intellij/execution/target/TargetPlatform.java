/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution.target;

import com.intellij.execution.Platform;

public final class TargetPlatform {
    public static final TargetPlatform CURRENT = new TargetPlatform(Platform.current());

    private final Platform platform;

    public TargetPlatform(Platform platform) { this.platform = platform; }

    public Platform getPlatform() { return platform; }
}
