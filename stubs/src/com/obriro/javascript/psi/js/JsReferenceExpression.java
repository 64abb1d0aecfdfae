/* Stand-in for another plug-in that this plug-in calls: only what it calls. */
package com.obriro.javascript.psi.js;

/** A name, possibly qualified: for "describe.only" the name is "only" and the qualifier "describe" is its child. */
public class JsReferenceExpression extends JsExpression {
    private final String name;

    JsReferenceExpression(int start, int end, String name) {
        super(start, end);
        this.name = name;
    }

    public String getReferenceName() { return name; }
}
