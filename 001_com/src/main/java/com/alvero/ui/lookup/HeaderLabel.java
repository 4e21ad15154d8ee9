/*
 * Centred label that takes its text colour and a derived font from the theme whenever the look and
 * feel is updated. It paints a themed background with a one-pixel border line along its bottom
 * edge, then draws the text.
 */
package com.alvero.ui.lookup;

import com.alvero.ui.theme.paint.Painter;
import com.alvero.ui.theme.paint.Theme;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.FilterFlags;

import java.awt.Graphics;

import javax.swing.JLabel;

final class HeaderLabel extends JLabel {
    public HeaderLabel() {
        super();
        setHorizontalAlignment(CENTER);
    }
    @Override
    public final void updateUI() {
        super.updateUI();
        setForeground(Theme.palette.foreground);
        setFont(DefaultFonts.derive(FilterFlags.HIDE.withoutCollapse()));
    }
    @Override
    protected final void paintComponent(Graphics g) {
        Painter painter = new Painter(g);
        int w = getWidth();
        int h = getHeight();
        Theme.Palette palette = Theme.palette;
        painter.setColor(palette.background);
        painter.fillRect(0, 0, w, h);
        painter.setColor(palette.border);
        painter.drawLine(0, h - 1,w, h - 1);
        // Called after the fill and border so the label text is drawn on top of them.
        super.paintComponent(g);
    }
}
