/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util.io;

/** Only the options type is referred to; output is read by OSProcessHandler. */
public class BaseOutputReader {
    public static class Options {
    }
}
