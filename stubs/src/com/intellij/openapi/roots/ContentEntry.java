/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.roots;

/** A content root of a module (this host's modules keep none). */
public class ContentEntry {
}
