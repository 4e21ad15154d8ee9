/*
 * Draws one dotted horizontal line across the plot area of a timeline view for each breakpoint
 * value in its model, in the palette's grid line colour. The paint entry point casts the painted
 * object to a TimelineView and delegates to drawThresholds, and every caller shares the one
 * instance from getInstance or create.
 */
package com.alvero.ae.aj.painters;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.chart.ChartConfig;
import com.alvero.ae.chart.ScaleMapping;
import com.alvero.ae.chart.TimelineView;
import com.alvero.ui.PaintUtils;
import com.alvero.annotations.NotNull;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Painter;

/**
 * {@link Painter} that renders horizontal dotted lines at the breakpoint values
 * of a {@link TimelineView}'s model, using the grid line colour of the curve palette.
 */
public final class GridPainter implements Painter {
    @NotNull
    private static final GridPainter INSTANCE = new GridPainter();

    @NotNull
    @SuppressWarnings("unchecked")
    public static <T> T getInstance() {
        // The unchecked cast lets callers assign the shared painter to any type; a target type the
        // painter is not fails with ClassCastException at the call site.
        return (T) INSTANCE;
    }

    public static <T> T create() { return getInstance(); }

    private GridPainter() {}

    public void drawThresholds(Graphics2D g, TimelineView<?> w, int width, int height) {
        ChartConfig<?> m = w.getModel();
        ScaleMapping yScale = w.getYScale();
        Rectangle b = w.getPlotBounds();
        g.setColor(ThemeColors.curveConfigPalette.gridLineColor);
        for (double t : m.getBreakpoints()) {
            // The y scale maps the breakpoint value to a pixel row.
            int y = yScale.indexOf(t);
            // The line ends at the last pixel column inside the plot bounds, so bounds at x 10
            // with width 100 give a line from 10 to 109.
            PaintUtils.drawDottedHorizontal(g, b.x, y, b.x + b.width - 1);
        }

    }

    @Override
    public void paint(Graphics2D g, Object o, int width, int height) { drawThresholds(g, (TimelineView<?>) o, width, height); }
}
