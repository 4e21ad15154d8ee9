/*
 * Fills the canvas clip with the theme's panel background colour, and leaves a non-opaque canvas
 * untouched.
 */
package com.alvero.ae.aq.b.painters;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.aq.chart.TimelineCanvas;
import com.alvero.annotations.NotNull;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Painter;

public final class BackgroundPainter<RecordType> implements Painter {

    public void paintBackground(@NotNull Graphics2D graphics, @NotNull TimelineCanvas<?> canvas, int width, int height) {
        // A non-opaque canvas gets no fill, so whatever is painted behind it stays visible.
        if (!canvas.isOpaque()) {
            return;
        }
        // Only the clip rectangle is filled, whatever width and height are passed.
        Rectangle rect = graphics.getClipBounds();
        graphics.setColor(ThemeColors.curveConfigPalette.defaultPanelBackground());
        graphics.fillRect(rect.x, rect.y, rect.width, rect.height);
    }

    @Override
    public void paint(@NotNull Graphics2D graphics, @NotNull Object source, int width, int height) {
        paintBackground(graphics, ((TimelineCanvas<?>) source), width, height);
    }
}
