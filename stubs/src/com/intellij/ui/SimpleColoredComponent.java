/* Stand-in for the host program (IntelliJ Platform): only what this plug-in calls. */
package com.intellij.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.border.Border;

/** A component drawing a row of text fragments, each with its own attributes. */
public class SimpleColoredComponent extends JComponent {
    private record Fragment(String text, SimpleTextAttributes attributes) {
    }

    private final List<Fragment> fragments = new ArrayList<>();
    private Insets ipad = new Insets(1, 2, 1, 2);

    public SimpleColoredComponent() {
        setOpaque(true);
    }

    public void append(String text) {
        append(text, SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }

    public void append(String text, SimpleTextAttributes attributes) {
        fragments.add(new Fragment(text == null ? "" : text, attributes));
        revalidate();
        repaint();
    }

    public void clear() {
        fragments.clear();
        revalidate();
        repaint();
    }

    /**
     * Unlike the IntelliJ Platform class, which revalidates and repaints when the padding changes,
     * this stub only stores the new insets, so they take effect at the next layout or paint.
     */
    public void setIpad(Insets ipad) {
        this.ipad = ipad;
    }

    public void setMyBorder(Border border) {
        setBorder(border);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        fragments.forEach(f -> sb.append(f.text()));
        return sb.toString();
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) return super.getPreferredSize();
        Insets in = getInsets();
        int w = 0;
        int h = getFontMetrics(getFont0()).getHeight();
        for (Fragment f : fragments) {
            FontMetrics fm = getFontMetrics(f.attributes().deriveFont(getFont0()));
            w += fm.stringWidth(f.text());
            h = Math.max(h, fm.getHeight());
        }
        return new Dimension(w + ipad.left + ipad.right + in.left + in.right, h + ipad.top + ipad.bottom + in.top + in.bottom);
    }

    @Override
    public Dimension getMinimumSize() {
        return isMinimumSizeSet() ? super.getMinimumSize() : new Dimension(0, getPreferredSize().height);
    }

    @Override
    public int getBaseline(int width, int height) {
        Insets in = getInsets();
        return in.top + ipad.top + getFontMetrics(getFont0()).getAscent();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        int x = getInsets().left + ipad.left;
        int y = getBaseline(getWidth(), getHeight());
        for (Fragment f : fragments) {
            g.setFont(f.attributes().deriveFont(getFont0()));
            Color c = f.attributes().getFgColor();
            g.setColor(c != null ? c : getForeground());
            g.drawString(f.text(), x, y);
            x += g.getFontMetrics().stringWidth(f.text());
        }
    }

    private java.awt.Font getFont0() {
        java.awt.Font f = getFont();
        return f != null ? f : new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 12);
    }
}
