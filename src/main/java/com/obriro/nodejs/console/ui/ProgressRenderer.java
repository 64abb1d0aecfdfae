/*
 * Draws one progress character as an editor inlay. It measures and paints that character in the
 * editor's plain font, so the width reported to the editor matches what is drawn. The setter only
 * stores a new character, which is picked up on the next width calculation and paint.
 */
package com.obriro.nodejs.console.ui;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorCustomElementRenderer;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.ui.JBColor;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import org.jetbrains.annotations.NotNull;

public class ProgressRenderer implements EditorCustomElementRenderer {
    private char progressChar;

    public ProgressRenderer(char progressChar) {
        this.progressChar = progressChar;
    }

    @Override
    public int calcWidthInPixels(@NotNull Inlay inlay) {
        final Editor editor = inlay.getEditor();
        // Width is the pixel width of the single character in the same plain font that paint uses.
        // If the two fonts differed, the inlay's reserved space would not fit the glyph.
        return editor.getContentComponent().getFontMetrics(getFont(editor)).stringWidth(String.valueOf(progressChar));
    }

    @Override
    public void paint(@NotNull Inlay inlay, @NotNull Graphics graphics, @NotNull Rectangle rectangle, @NotNull TextAttributes textAttributes) {
        final Editor editor = inlay.getEditor();
        graphics.setColor(JBColor.DARK_GRAY);
        graphics.setFont(getFont(editor));
        // drawString positions text by its baseline, so the editor ascent is added to the
        // rectangle's top edge to keep the glyph inside the line.
        graphics.drawString(String.valueOf(progressChar), rectangle.x, rectangle.y + editor.getAscent());
    }

    private static Font getFont(@NotNull Editor editor) {
        return editor.getColorsScheme().getFont(EditorFontType.PLAIN);
    }

    public void setProgressChar(char progressChar) {
        this.progressChar = progressChar;
    }
}
