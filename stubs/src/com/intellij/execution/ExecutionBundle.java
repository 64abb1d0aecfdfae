/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.execution;

import java.text.MessageFormat;
import java.util.Map;

public class ExecutionBundle {
    private static final Map<String, String> TEXTS = Map.of(
            "error.message.should.not.proceed.further", "Should not proceed further");

    public static String message(String key, Object... params) {
        String text = TEXTS.getOrDefault(key, key);
        return params.length == 0 ? text : MessageFormat.format(text, params);
    }
}
