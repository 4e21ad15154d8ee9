/*
 * Paints a 15x15 radio button circle. paintIcon converts the position and sizes into device pixels
 * and centers a 12-unit circle in the icon box. It then temporarily cancels the scale so that
 * paintCircle draws at device resolution. paintCircle takes its colors from the button's
 * RadioButtonUI when that UI is installed, otherwise from the check-box palette. It replaces the
 * border and dot colors for disabled buttons, and draws the center dot only for icons built with
 * filled set.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.plaf.UIResource;

public class RadioButtonIcon implements Icon, UIResource {
    /**
     * Fixed at construction; when true, paintCircle adds the center dot.
     */
    private final boolean filled;

    public RadioButtonIcon(boolean filled) {
        this.filled = filled;
    }

    @Override
    public void paintIcon(@NotNull Component c, @NotNull Graphics graphics, int x, int y) {
        RestoringGraphics2D g = new RestoringGraphics2D(graphics);

        AffineTransform affineTransform = g.getTransform();
        // Only the X scale is read, and it is applied to both axes. At scale 2 the circle becomes
        // round(12 * 2) = 24 device pixels.
        double scale = affineTransform.getScaleX();

        // circle diameter in device pixels
        int size = Utils.roundToInt(12.0 * scale);

        // The 15-unit icon box converted to device pixels, for example 30 at scale 2.
        int allocatedW = Utils.roundToInt(getIconWidth() * scale);
        int allocatedH = Utils.roundToInt(getIconHeight() * scale);

        // adjust to scale
        x = Utils.roundToInt(scale * x);
        y = Utils.roundToInt(scale * y);

        // center in the allocated space
        x += (allocatedW - size) / 2;
        // At scale 2 the box is 30 and the circle 24, so the origin moves by (30 - 24) / 2 = 3
        // pixels on each axis; integer division drops an odd leftover pixel.
        y += (allocatedH - size) / 2;

        try {
            // rendering in the natural resolution
            double inverse = 1.0 / scale;
            // getTransform returns a copy, which is reused here as scratch. Composing a 1/scale
            // scale makes one user unit equal one device pixel, which is why x, y and size were
            // converted above.
            affineTransform.setToScale(inverse, inverse);
            g.transform(affineTransform);

            paintCircle(c, g, x, y, size, scale);
        } finally {
            // reverting to the scaled resolution
            affineTransform.setToScale(scale, scale);
            // Composing the scale again cancels the inverse. It sits in finally so that a failure
            // in paintCircle does not leave the graphics at device resolution.
            g.transform(affineTransform);
        }
    }

    private void paintCircle(@NotNull Component c, @NotNull RestoringGraphics2D g, int x, int y, int size, double scale) {
        ThemeColors.CheckBoxPalette cbp = ThemeColors.checkBoxPalette;

        // Translating lets the shapes below use coordinates starting at 0; the finally block
        // undoes the translation before restoreState.
        g.translate(x, y);
        try {
            g.enableAntialiasing();

            Color backgroundColor;
            Color borderColor;
            Color dotColor;

            // The cast requires the icon to be painted on an AbstractButton. Animated colors come
            // only from a RadioButtonUI; any other UI gets the static check-box palette.
            if (((AbstractButton) c).getUI() instanceof RadioButtonUI ui) {
                backgroundColor = ui.getHoverColor();
                borderColor = ui.getNormalColor();
                dotColor = ui.getPressedColor();
            } else {
                backgroundColor = cbp.checkBoxHoverColor;
                borderColor = cbp.checkBoxBorderColor;
                dotColor = cbp.checkBoxPressedColor;
            }

            // A disabled button keeps the background color chosen above; only the border and dot
            // colors are replaced.
            if (!c.isEnabled()) {
                borderColor = cbp.checkBoxDisabledColor;
                dotColor = cbp.checkBoxDisabledDotColor;
            }

            // fill background
            g.setColor(backgroundColor);
            g.fillOval(0, 0, size, size);

            // draw border
            g.setColor(borderColor);
            // A stroke that is scale device pixels wide keeps the border one user unit thick under
            // the inverse transform.
            g.setStroke(new BasicStroke((float) scale));
            g.drawOval(0, 0, size, size);

            // draw center dot
            if (filled) {
                g.setColor(dotColor);

                // The dot is half the circle and centered in it: for size 24, dotSize is 12 and
                // the offset is (24 - 12) / 2 = 6.
                int dotSize = Utils.roundToInt(0.5 * size);
                int dotX = (size - dotSize) / 2;
                g.fillOval(dotX, dotX, dotSize + 1, dotSize + 1);
            }
        } finally {
            g.translate(-x, -y);
            g.restoreState();
        }
    }

    @Override
    public int getIconWidth() {
        return 15;
    }

    @Override
    public int getIconHeight() {
        return 15;
    }
}
