/* Stand-in for another plug-in that this plug-in calls: only what it calls. */
package com.obriro.javascript.psi.js;

import com.intellij.psi.impl.PsiElementBase;

/** An expression of a JavaScript/TypeScript file; its text is the raw source text. */
public class JsExpression extends PsiElementBase {
    protected JsExpression(int start, int end) { super(start, end); }
}
