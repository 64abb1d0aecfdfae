/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.json.psi;

public interface JsonStringLiteral extends JsonValue {
    /** The string without its quotes, escapes resolved. */
    String getValue();
}
