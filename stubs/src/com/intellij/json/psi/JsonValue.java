/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

/** Any JSON value: object, array, string, number, true, false or null. */
public interface JsonValue extends PsiElement {
}
