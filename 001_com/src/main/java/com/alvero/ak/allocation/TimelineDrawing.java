/*
 * Static drawing helpers shared by a TimeRuler and the charts beneath it. They map TimeSpans to
 * pixels through the ruler's TimeScale, converting from ruler to chart coordinates where needed.
 * They fill selection ranges, draw edge lines and bracketed highlights, compute the rectangles to
 * repaint when spans change, and paint a 100-pixel vertical grid. Two ratio tests compare a sample
 * period against a window size.
 */
package com.alvero.ak.allocation;

import com.alvero.laf.metal.GraphicsContext;
import com.alvero.laf.metal.Theme;
import com.alvero.ak.al.timeline.RangeSelection;
import com.alvero.ak.al.timeline.TimeScale;
import com.alvero.ak.al.timeline.TimeSpan;
import com.alvero.ui.Painting;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimelineDrawing {

    /**
     * Null-tolerant union: if either span is null the other is returned (null when both are).
     * Otherwise the result runs from the smaller start to the larger end, so [0,5] and [10,12]
     * give [0,12], gap included.
     */
    @Nullable
    public static TimeSpan unionSpans(@Nullable TimeSpan a, @Nullable TimeSpan b) {
        return a == null || b == null ? a == null ? b : a : new TimeSpan(Math.min(a.start, b.start), Math.max(a.end, b.end));
    }

    /**
     * Same null handling as unionSpans, with Rectangle.union for two rectangles.
     */
    @Nullable
    public static Rectangle unionRects(@Nullable Rectangle a, @Nullable Rectangle b) {
        return a == null || b == null ? a == null ? b : a : a.union(b);
    }

    public static void drawSelectionFill(@NotNull Graphics g,
                                         @NotNull JComponent chartComponent,
                                         @NotNull TimeRuler ruler,
                                         @NotNull RangeSelection selection,
                                         int y,
                                         int height) {
        TimeSpan span = selection.getSpan();
        if (span == null) {
            return;
        }
        g.setColor(Theme.palette.selectionFill);
        TimeScale scale = ruler.getModel();
        // Pixels come from the ruler's scale and are then converted into the chart's coordinates,
        // so a chart placed at a different x than the ruler still lines up.
        int selectionStartX = SwingUtilities.convertPoint(ruler, scale.toPixel(span.start), 0, chartComponent).x;
        int selectionEndX = SwingUtilities.convertPoint(ruler, scale.toPixel(span.end), 0, chartComponent).x;
        // The +1 makes the end pixel inclusive, so a point span (start equal to end) still fills a
        // one-pixel column.
        g.fillRect(selectionStartX, y, selectionEndX - selectionStartX + 1, height);
    }

    public static void drawSelectionEdge(@NotNull Graphics2D g,
                                         @NotNull JComponent chartComponent,
                                         @NotNull TimeRuler ruler,
                                         @NotNull RangeSelection selection,
                                         int y,
                                         int height) {
        // Only the start of the edge span is drawn, as one vertical line over the given height.
        TimeSpan span = selection.getEdgeSpan();
        if (span == null) {
            return;
        }
        GraphicsContext ctx = new GraphicsContext(g);
        try {
            ctx.setColor(Theme.palette.highlightLine);
            ctx.setStroke(Theme.palette.highlightStroke);
            TimeScale scale = ruler.getModel();
            int startX = SwingUtilities.convertPoint(ruler, scale.toPixel(span.start), 0, chartComponent).x;
            ctx.drawLine(startX, y, startX, y + height - 1);
        } finally {
            ctx.restore();
        }
    }

    @Nullable
    public static Rectangle spanBounds(@NotNull JComponent chartComponent, @NotNull TimeScale scale, @Nullable TimeSpan span,
                                       @Nullable TimeSpan edge) {
        // Covers both spans so one repaint clears the old area and paints the new one; null when
        // both are null.
        TimeSpan totalSpan = unionSpans(span, edge);
        if (totalSpan == null) {
            return null;
        }
        // leave room for the brackets on both sides
        int x = scale.toPixel(totalSpan.start) - 3;
        int right = scale.toPixel(totalSpan.end) + 3;
        return new Rectangle(x, 0, right - x + 1, chartComponent.getHeight());
    }

    @Nullable
    public static Rectangle selectionBounds(@NotNull JComponent chartComponent, @NotNull TimeScale scale, @Nullable TimeSpan previous,
                                            @Nullable TimeSpan current) {
        return spanBounds(chartComponent, scale, previous, current);
    }

    private static void drawBracket(@NotNull Graphics g, int x, int top, int bottom) {
        int width = 3;
        // With width 3 the bracket spans x-1 to x+1.
        int left = x - width / 2;
        int right = left + width - 1;
        Rectangle clip = g.getClipBounds();
        // Skips brackets lying wholly outside the horizontal clip; vertical clipping is left to
        // the graphics.
        if (right < clip.x || left > clip.x + clip.width) {
            return;
        }
        g.setColor(Theme.palette.bracketColor);
        // Short horizontal dashes every 2 pixels, then one vertical line through the center.
        for (int y = top; y <= bottom; y += 2) {
            g.drawLine(left, y, right, y);
        }
        g.drawLine(x, top, x, bottom);
    }

    public static void drawHighlight(@NotNull Graphics g, @NotNull RangeSelection selection, @NotNull TimeScale scale, int originX, int y, int height) {
        TimeSpan span = selection.getHighlightSpan();
        if (span == null) {
            return;
        }
        g.setColor(Theme.palette.highlightFill);
        // originX shifts the scale's pixels into the target component's coordinates.
        int startX = originX + scale.toPixel(span.start);
        int endX = originX + scale.toPixel(span.end);
        g.fillRect(startX, y, endX - startX + 1, height);
        int bottom = y + height - 1;
        drawBracket(g, startX, y, bottom);
        drawBracket(g, endX, y, bottom);
    }

    public static boolean isAboveRatio(long samplePeriod, long windowSize) {
        // True when the period is at least 3% of the window, e.g. 3 over 100. The float division
        // makes a zero window with a positive period give Infinity (true) and 0 over 0 give NaN
        // (false).
        return 0.03F <= (float) samplePeriod / windowSize;
    }

    public static boolean isAboveRatioMicros(long samplePeriod, long windowSize) {
        // The window is multiplied by 1,000,000 before dividing, so a period of 30,000 against a
        // window of 1 is exactly 0.03 and passes.
        return 0.03F <= (double) samplePeriod / (windowSize * 1000000L);
    }

    public static void drawGrid(@NotNull Graphics g, @NotNull Component component) {
        g.setColor(Theme.palette.gridColor);
        final Rectangle clip = g.getClipBounds();
        final int minY = clip.y;
        final int maxY = Math.min(clip.y + clip.height - 1, component.getHeight() - 1);
        final int minX = clip.x;
        final int maxX = Math.min(clip.x + clip.width, component.getWidth() - 1);
        final int gridSpace = 100;
        // Starts at i 1, so x 0 never gets a line. Example: clip x 150, width 300 on a 1000-wide
        // component gives candidates 100 to 400; 100 is dropped by the check below.
        for (int i = Math.max(minX / gridSpace, 1), count = maxX / gridSpace; i <= count; i++) {
            int p = gridSpace * i;
            if (p >= minX && p <= maxX) {
                Painting.drawVerticalLine(g, p, minY, maxY);
            }
        }
    }
}
