/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.util;

import java.util.ArrayList;

public class SmartList<T> extends ArrayList<T> {
}
