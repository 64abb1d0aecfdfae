/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.util.text;

public class HtmlChunk {
    private final String html;

    private HtmlChunk(String html) { this.html = html; }

    public static HtmlChunk br() { return new HtmlChunk("<br/>"); }

    @Override
    public String toString() { return html; }
}
