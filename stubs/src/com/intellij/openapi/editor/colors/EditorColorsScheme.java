/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.openapi.editor.colors;

import java.awt.Font;

public interface EditorColorsScheme {
    Font getFont(EditorFontType type);
}
