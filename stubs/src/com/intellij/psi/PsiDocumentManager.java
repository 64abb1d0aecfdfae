/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;

/** Documents of parsed files; files are parsed again whenever they change, so nothing needs committing. */
public class PsiDocumentManager {
    private final Project project;

    private PsiDocumentManager(Project project) { this.project = project; }

    public static PsiDocumentManager getInstance(Project project) { return new PsiDocumentManager(project); }

    public Document getDocument(PsiFile file) { return FileDocumentManager.getInstance().getDocument(file.getVirtualFile()); }

    public PsiFile getPsiFile(Document document) {
        return PsiManager.getInstance(project).findFile(FileDocumentManager.getInstance().getFile(document));
    }
}
