/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.lang;

import java.text.MessageFormat;
import java.util.Map;

public class LangCoreBundle {
    private static final Map<String, String> MESSAGES = Map.of("progress.message.failed.to.resolve.0.1", "Failed to resolve {0}: {1}");

    public static String message(String key, Object... params) {
        String pattern = MESSAGES.get(key);
        return pattern == null ? key : MessageFormat.format(pattern, params);
    }
}
