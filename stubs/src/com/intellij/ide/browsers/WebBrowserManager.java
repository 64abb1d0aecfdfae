/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ide.browsers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The browsers on offer. Each one's executable is the JVM property "browser.&lt;key&gt;.path"
 * (key chrome, edge or firefox) or else the first of its usual executables found on PATH.
 */
public class WebBrowserManager {
    private static final WebBrowserManager INSTANCE = new WebBrowserManager();
    private final List<WebBrowser> browsers = new ArrayList<>();

    private WebBrowserManager() {
        add("chrome", "Chrome", BrowserFamily.CHROME, "google-chrome", "google-chrome-stable", "chromium", "chromium-browser", "chrome");
        add("edge", "Edge", BrowserFamily.CHROME, "microsoft-edge", "microsoft-edge-stable", "msedge");
        add("firefox", "Firefox", BrowserFamily.FIREFOX, "firefox");
    }

    public static WebBrowserManager getInstance() {
        return INSTANCE;
    }

    public static boolean isEdge(WebBrowser browser) {
        return browser.getFamily() == BrowserFamily.CHROME && (browser.getName().contains("Edge")
                || (browser.getPath() != null && browser.getPath().toLowerCase().contains("edge")));
    }

    public List<WebBrowser> getBrowsers() {
        return List.copyOf(browsers);
    }

    public WebBrowser findBrowserById(String id) {
        for (WebBrowser browser : browsers) {
            if (browser.getId().toString().equals(id)) return browser;
        }
        return null;
    }

    /** The first browser of the family whose executable exists, else the first of the family. */
    public WebBrowser getFirstBrowser(BrowserFamily family) {
        WebBrowser first = null;
        for (WebBrowser browser : browsers) {
            if (browser.getFamily() != family) continue;
            if (browser.getPath() != null) return browser;
            if (first == null) first = browser;
        }
        return first;
    }

    private void add(String key, String name, BrowserFamily family, String... executables) {
        UUID id = UUID.nameUUIDFromBytes(("browser:" + key).getBytes(StandardCharsets.UTF_8));
        browsers.add(new WebBrowser(id, name, family, () -> {
            String path = System.getProperty("browser." + key + ".path");
            return path == null || path.isBlank() ? findOnPath(executables) : path;
        }));
    }

    private static String findOnPath(String... executables) {
        String pathVar = System.getenv("PATH");
        if (pathVar == null) return null;
        for (String exe : executables) {
            for (String dir : pathVar.split(File.pathSeparator)) {
                for (String suffix : new String[]{"", ".exe"}) {
                    File file = new File(dir, exe + suffix);
                    if (file.isFile() && file.canExecute()) return file.getAbsolutePath();
                }
            }
        }
        return null;
    }
}
