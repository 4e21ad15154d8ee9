/*
 * A centered Swing label for internal-frame titles that takes its text color and font from the
 * theme each time the look and feel updates, and paints a theme background and a bottom border
 * line beneath its text.
 */
package com.alvero.ui;

import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.ai.button.ThemeColors;

import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public final class TitleLabel extends JLabel {
    public TitleLabel() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    public TitleLabel(String text) {
        this();
        setText(text);
    }

    @Override
    public final void updateUI() {
        // Calling super first lets the theme color and font set below replace the ones the look
        // and feel installs.
        super.updateUI();
        setForeground(ThemeColors.internalFramePalette.internalFrameTitle);
        setFont(DefaultFonts.deriveDefaultFont(FilterMode.DEFAULT.withoutNegative()));
    }

    @Override
    protected final void paintComponent(Graphics g) {
        RestoringGraphics2D g2 = new RestoringGraphics2D(g);

        int width = getWidth();
        int height = getHeight();
        ThemeColors.InternalFramePalette palette = ThemeColors.internalFramePalette;
        g2.setColor(palette.internalFrameButton);
        // Paints the background and the bottom border line first; super.paintComponent then draws
        // the text over them.
        g2.fillRect(0, 0, width, height);

        g2.setColor(palette.internalFrameBorder);
        // height - 1 is the last visible pixel row, so for a height of 20 the line lands at y =
        // 19.
        g2.drawLine(0, height - 1, width, height - 1);
        super.paintComponent(g);
    }
}
