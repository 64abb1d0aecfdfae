/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.util;

import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconLoader {
    /** PNG/GIF resources load as images; others (SVG) become a blank 16x16 icon carrying the path. */
    public static Icon getIcon(String path, Class<?> cls) {
        URL url = cls.getResource(path);
        if (url != null && !path.endsWith(".svg")) return new ImageIcon(url);
        return new Icon() {
            @Override public void paintIcon(Component c, Graphics g, int x, int y) {}
            @Override public int getIconWidth() { return 16; }
            @Override public int getIconHeight() { return 16; }
            @Override public String toString() { return path; }
        };
    }
}
