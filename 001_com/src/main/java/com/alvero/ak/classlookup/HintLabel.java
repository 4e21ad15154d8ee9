/*
 * A centred title label that paints its own background from the popup theme: a filled rectangle
 * with a one-pixel border line along the bottom, then the label text on top.
 */
package com.alvero.ak.classlookup;

import com.alvero.laf.metal.GraphicsContext;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.FontKeys;

import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public final class HintLabel extends JLabel {

    public HintLabel() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public final void updateUI() {
        // Theme colour and font are set after super.updateUI, so they are reapplied whenever the
        // look and feel refreshes this label.
        super.updateUI();
        final Theme.PopupTheme theme = Theme.popupTheme;
        setForeground(theme.hoverPair);
        setFont(FontDerivation.getFontFor(FontKeys.BASE.withSecondFalse()));
    }

    @Override
    protected final void paintComponent(final Graphics graphics) {
        final GraphicsContext g = new GraphicsContext(graphics);
        final int w = getWidth();
        final int h = getHeight();
        final Theme.PopupTheme theme = Theme.popupTheme;
        g.setColor(theme.selectionPair);
        g.fillRect(0, 0, w, h);
        g.setColor(theme.borderColor);
        g.drawLine(0, h - 1, w, h - 1);
        // Called last so the text is drawn over the fill and the line.
        super.paintComponent(graphics);
    }
}
