/*
 * Draws the current markers of a timeline view's model at the uptime position of its sample
 * window. Each marker is drawn in one of two ways, depending on its series' line style. A
 * line-style series gets a horizontal bar from the end of the previous sample to the uptime. Any
 * other series gets a round marker with a gradient. Each shape is drawn twice: first in the panel
 * background colour at a slightly larger size, then in the series colours on top, so a background
 * outline separates it from the curves beneath.
 */
package com.alvero.ae.aj.painters;

import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.chart.SeriesBuilder;
import com.alvero.ae.chart.TimelineView;
import com.alvero.ae.counter.Axis;
import com.alvero.support.Utils;
import com.alvero.annotations.NotNull;

import java.awt.GradientPaint;
import java.awt.Graphics2D;

import javax.swing.Painter;

/**
 * {@link Painter} that draws the markers of a {@link TimelineView}'s model at the
 * current uptime: a bar starting at the previous sample for line-style series,
 * otherwise a round marker.
 */
public final class SamplePainter<SampleType> implements Painter {
    @NotNull
    private static final SamplePainter<?> INSTANCE = new SamplePainter<>();

    @NotNull
    @SuppressWarnings("unchecked")
    public static <T> T getInstance() {
        return (T) INSTANCE;
    }

    public static <T> T create() { return getInstance(); }

    private SamplePainter() {}

    public void drawEvents(Graphics2D g, TimelineView<SampleType> w, int width, int height) {
        var m = w.getModel();
        var events = m.getMarkers();
        var sampleWindow = m.getWindow();

        // Without markers or a sample window there is no uptime position to draw at.
        if (events.isEmpty() || sampleWindow == null) {

            // No additional work required
            return;
        }

        // The wrapper is closed when the block ends, which restores the graphics state so
        // antialiasing and colours set here do not reach later painters.
        try (var gTemp = RestoringGraphics2D.wrap(g)) {
            // Reassigning the parameter routes every draw call below through the wrapper.
            g = gTemp;
            gTemp.enableAntialiasing();

            var xScale = w.getXScale();
            var yScale = w.getYScale();
            Axis timeline = sampleWindow.getSamples();
            int uptimeX = xScale.indexOf(sampleWindow.getUptimeTs());
            ThemeColors.CurveConfigPalette palette = ThemeColors.curveConfigPalette;
            for (var event : events) {
                int eventY = yScale.indexOf(event.getValue());
                SeriesBuilder series = event.getSource();
                if (series.lineStyle.isLine()) {
                    // Line style
                    int startIndex = sampleWindow.getIndex() - 1;
                    if (startIndex < 0) {
                        Utils.noOp();
                        continue;
                    }
                    int startX = xScale.indexOf(timeline.getEndTime(startIndex));

                    g.setColor(palette.defaultPanelBackground());
                    // The background rectangle is one pixel wider on each side and two taller on
                    // each side than the coloured bar drawn next; with startX 50, uptimeX 60 and
                    // line width 2 it covers x 49, width 13, height 6, and the bar covers x 50,
                    // width 11, height 4.
                    g.fillRect(startX - 1, eventY - 2, uptimeX - startX + 3, (int) series.getLineWidth() + 4);

                    g.setColor(series.getPositiveColors());
                    g.fillRect(startX, eventY - 1, uptimeX - startX + 1, (int) series.getLineWidth() + 2);

                } else {
                    // Marker
                    g.setColor(palette.defaultPanelBackground());
                    int radius = palette.markerRadius;
                    // The radius is used as the oval's diameter and centred on the uptime, so a
                    // radius of 8 at uptimeX 100 puts the oval's left edge at 96.
                    int x = Utils.roundToInt(uptimeX - radius / 2.0);
                    int y = Utils.roundToInt(eventY - radius / 2.0);
                    g.fillOval(x, y, radius, radius);

                    // The gradient runs vertically from the negative colour at the top of the view
                    // to the positive colour at the view's height.
                    g.setPaint(new GradientPaint(0, 0, series.getNegativeColors(), 0, w.getHeight(), series.getPositiveColors()));
                    // Inset by one pixel on every side, leaving a one-pixel background ring around
                    // the coloured marker.
                    g.fillOval(x + 1, y + 1, radius - 2, radius - 2);
                }

            }
        }

    }

    @Override
    @SuppressWarnings("unchecked")
    public void paint(Graphics2D g, Object o, int width, int height) { drawEvents(g, (TimelineView<SampleType>) o, width, height); }
}
