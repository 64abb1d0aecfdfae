/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.browsers;

import java.util.UUID;
import java.util.function.Supplier;

/** A configured browser: a stable id, its name, family and executable path (null when none is found), read when asked. */
public final class WebBrowser {
    private final UUID id;
    private final String name;
    private final BrowserFamily family;
    private final Supplier<String> path;

    public WebBrowser(UUID id, String name, BrowserFamily family, Supplier<String> path) {
        this.id = id;
        this.name = name;
        this.family = family;
        this.path = path;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BrowserFamily getFamily() {
        return family;
    }

    public String getPath() {
        return path.get();
    }

    @Override
    public String toString() {
        return name;
    }
}
