/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.function.Supplier;

/**
 * Messages from a resource bundle on the class path; {0}-style parameters are filled in with
 * MessageFormat when given. A missing key yields "!key!".
 */
public class DynamicBundle {
    private final String bundlePath;
    private volatile ResourceBundle bundle;

    protected DynamicBundle(String bundlePath) {
        this.bundlePath = bundlePath;
    }

    private ResourceBundle bundle() {
        if (bundle == null) bundle = ResourceBundle.getBundle(bundlePath, Locale.getDefault(), getClass().getClassLoader());
        return bundle;
    }

    public String getMessage(String key, Object... params) {
        String value;
        try {
            value = bundle().getString(key);
        } catch (MissingResourceException e) {
            return "!" + key + "!";
        }
        return params == null || params.length == 0 ? value : new MessageFormat(value, Locale.getDefault()).format(params);
    }

    public Supplier<String> getLazyMessage(String key, Object... params) {
        return () -> getMessage(key, params);
    }
}
