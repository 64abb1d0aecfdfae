/* Stand-in for the licence server (another plug-in that this plug-in calls): it always refuses, so no licence check passes. */
package com.obriro.pro.api;

public class PluginVerificationService {
    private static final PluginVerificationService INSTANCE = new PluginVerificationService();

    public static PluginVerificationService getInstance() {
        return INSTANCE;
    }

    /** The licence server cannot be reached here: every token is refused, with no signature. */
    public String check(String token) {
        return null;
    }
}
