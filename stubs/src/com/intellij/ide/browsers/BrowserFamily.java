/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.browsers;

public enum BrowserFamily {
    CHROME("Chrome"), FIREFOX("Firefox");

    private final String name;

    BrowserFamily(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
