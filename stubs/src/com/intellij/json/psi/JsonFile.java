/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.json.psi;

import com.intellij.psi.PsiFile;

public interface JsonFile extends PsiFile {
    JsonValue getTopLevelValue();
}
