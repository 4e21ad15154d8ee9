/*
 * Fills the host panel's tracked hit region in the theme's highlight colour. Nothing is drawn when
 * there is no tracker, when the tracker has no region, or when the region misses the current clip.
 */
package com.alvero.ae.aq.b.painters;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.aq.chart.RegionTracker;
import com.alvero.ae.aq.chart.TimelineCanvas;
import com.alvero.annotations.NotNull;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Painter;

public final class HighlightPainter<RecordType> implements Painter {

    public void paintHighlight(@NotNull Graphics2D graphics, @NotNull TimelineCanvas<?> canvas, int width, int height) {
        RegionTracker tracker = canvas.getHost().getHitInfo();
        if (tracker == null) {
            return;
        }
        Rectangle clip = tracker.clip;
        if (clip == null) {
            return;
        }
        // Intersecting with the clip limits the fill to the area being repainted. A region wholly
        // outside the clip gives an empty rectangle, which the size check below skips.
        clip = clip.intersection(graphics.getClipBounds());
        if (clip.width > 0 && clip.height > 0) {
            graphics.setColor(ThemeColors.curveConfigPalette.highlightColor);
            graphics.fillRect(clip.x, clip.y, clip.width, clip.height);
        }
    }

    @Override
    public void paint(@NotNull Graphics2D graphics, @NotNull Object source, int width, int height) {
        paintHighlight(graphics, (TimelineCanvas<?>) source, width, height);
    }
}
