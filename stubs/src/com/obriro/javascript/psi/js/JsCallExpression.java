/* Stand-in for another plug-in that this plug-in calls: only what it calls. */
package com.obriro.javascript.psi.js;

import java.util.ArrayList;
import java.util.List;

/** callee(arguments...): the callee and the arguments are its children, in source order. */
public class JsCallExpression extends JsExpression {
    private JsExpression callee;
    private final List<JsExpression> arguments = new ArrayList<>();

    JsCallExpression(int start, int end, JsExpression callee) {
        super(start, end);
        this.callee = addChild(callee);
    }

    void addArgument(JsExpression argument) { arguments.add(addChild(argument)); }

    public JsExpression getExpression() { return callee; }

    public JsExpression[] getArguments() { return arguments.toArray(new JsExpression[0]); }
}
