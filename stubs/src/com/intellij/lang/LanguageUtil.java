/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.lang;

import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class LanguageUtil {
    public static Language getLanguageForPsi(Project project, VirtualFile file) {
        return file != null && file.getFileType() instanceof FileTypeManager.Type t ? Language.findLanguageByID(t.language()) : null;
    }
}
