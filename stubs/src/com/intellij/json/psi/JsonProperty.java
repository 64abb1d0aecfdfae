/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

public interface JsonProperty extends PsiElement {
    String getName();

    /** The value, or null when missing. */
    JsonValue getValue();
}
