/* Stand-in for another plug-in that this plug-in calls: only what it calls. */
package com.obriro.javascript.psi.js;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiFileBase;

/** A JavaScript or TypeScript file; its tree holds the call expressions of the text, nested as written. */
public class JsFile extends PsiFileBase {
    public JsFile(Project project, VirtualFile file, String text) {
        super(project, file, text);
        new JsParser(text).parse(this);
    }
}
