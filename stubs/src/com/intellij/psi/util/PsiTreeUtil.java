/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PsiTreeUtil {
    /** The nearest element of the type above element; the walk ends at the file. */
    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> type) {
        for (PsiElement e = element; e != null && !(e instanceof PsiFile); ) {
            e = e.getParent();
            if (type.isInstance(e)) return type.cast(e);
        }
        return null;
    }

    /** Every descendant of the type, depth first in source order. */
    public static <T extends PsiElement> Collection<T> findChildrenOfType(PsiElement element, Class<T> type) {
        List<T> r = new ArrayList<>();
        if (element != null) collect(element, type, r);
        return r;
    }

    private static <T extends PsiElement> void collect(PsiElement e, Class<T> type, List<T> out) {
        for (PsiElement c : e.getChildren()) {
            if (type.isInstance(c)) out.add(type.cast(c));
            collect(c, type, out);
        }
    }
}
