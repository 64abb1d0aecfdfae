/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.util.text;

public class HtmlBuilder {
    private final StringBuilder b = new StringBuilder();

    public HtmlBuilder append(String text) {
        b.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        return this;
    }

    public HtmlBuilder append(HtmlChunk chunk) { b.append(chunk); return this; }

    public HtmlBuilder appendRaw(String html) { b.append(html); return this; }

    @Override
    public String toString() { return b.toString(); }
}
