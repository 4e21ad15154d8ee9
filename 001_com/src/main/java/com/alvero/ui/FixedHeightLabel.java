/*
 * Label whose preferred and minimum size is one pixel wide and as tall as the font's line height
 * times a factor. The height is recomputed on each updateUI, so a font change resizes it.
 */
package com.alvero.ui;

import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * Label with a fixed height proportional to the font height.
 */
public class FixedHeightLabel extends JLabel {
    private final double heightFactor;
    private int height;

    public FixedHeightLabel(double heightFactor) {
        this.heightFactor = heightFactor;
        updateHeight();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        updateHeight();
    }

    private void updateHeight() {
        // The product is truncated; for example, a 16-pixel line height with factor 0.7 gives 11.
        this.height = (int)(getFontMetrics(getFont()).getHeight() * heightFactor);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(1, height);
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
}
