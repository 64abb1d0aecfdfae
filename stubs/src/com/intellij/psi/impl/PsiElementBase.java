/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

/** A node of a parsed file: a text range, a parent and children in source order. */
public abstract class PsiElementBase implements PsiElement {
    private final int start, end;
    private PsiElement parent;
    private final List<PsiElement> children = new ArrayList<>();

    protected PsiElementBase(int start, int end) { this.start = start; this.end = end; }

    public <E extends PsiElementBase> E addChild(E child) {
        children.add(child);
        ((PsiElementBase) child).parent = this;
        return child;
    }

    @Override public PsiElement getParent() { return parent; }
    @Override public PsiElement[] getChildren() { return children.toArray(EMPTY_ARRAY); }
    @Override public TextRange getTextRange() { return new TextRange(start, end); }

    @Override
    public PsiFile getContainingFile() {
        PsiElement e = this;
        while (e != null && !(e instanceof PsiFile)) e = e.getParent();
        return (PsiFile) e;
    }

    /**
     * Gives null for an element not under a file, unlike the platform, where getProject is
     * declared not-null.
     */
    @Override
    public Project getProject() {
        PsiFile f = getContainingFile();
        return f == null ? null : f.getProject();
    }

    @Override
    public String getText() {
        PsiFile f = getContainingFile();
        return f == null ? null : f.getText().substring(start, end);
    }

    @Override
    public String toString() { return getClass().getSimpleName() + getTextRange() + ":" + getText(); }
}
