/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public final class SmartPointersKt {
    /** A pointer that, for a file, finds the file's current tree again. */
    @SuppressWarnings("unchecked")
    public static <E extends PsiElement> SmartPsiElementPointer<E> createSmartPointer(E element) {
        PsiFile containing = element.getContainingFile();
        VirtualFile vf = containing == null ? null : containing.getVirtualFile();
        return new SmartPsiElementPointer<>() {
            @Override
            public E getElement() {
                if (element instanceof PsiFile f && vf != null) return (E) PsiManager.getInstance(f.getProject()).findFile(vf);
                return element.isValid() ? element : null;
            }

            @Override
            public VirtualFile getVirtualFile() { return vf; }
        };
    }
}
