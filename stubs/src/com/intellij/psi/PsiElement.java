/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

public interface PsiElement {
    PsiElement[] EMPTY_ARRAY = new PsiElement[0];

    Project getProject();

    PsiFile getContainingFile();

    PsiElement getParent();

    PsiElement[] getChildren();

    String getText();

    TextRange getTextRange();

    default boolean isValid() { return true; }
}
