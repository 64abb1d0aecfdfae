/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ui.dsl.builder;

public enum AlignX { FILL }
