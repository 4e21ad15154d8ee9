/*
 * Paints the chart's visible series over the canvas clip as translucent stacked area fills, then
 * line strokes, point markers, step bars and dotted step risers. It walks the records from the
 * last one left of the clip to the first one past its right edge. For each record it gets every
 * series' y position from the canvas and appends it to the panel's per-series shapes, which the
 * later passes draw from. Plots and shapes are paired by list position, so both lists must have
 * the same length and order. The antialiasing hint and the composite are changed while painting
 * and are set back before it returns.
 */
package com.alvero.ae.aq.b.painters;

import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.aq.chart.Plot;
import com.alvero.ae.aq.chart.RecordSource;
import com.alvero.ae.aq.chart.SeriesShape;
import com.alvero.ae.aq.chart.TimelineCanvas;
import com.alvero.ae.aq.chart.TimelinePanel;
import com.alvero.ae.aq.timeline.TimeModel;
import com.alvero.ae.statistics.TimelineUtils;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.PaintUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.List;

import javax.swing.Painter;

/**
 * Holds no instance state, only one shared composite, so one instance can serve any number of
 * canvases.
 */
public final class AreaPainter<RecordType> implements Painter {

    /**
     * 30% alpha drawn over existing pixels, so overlapping fills and the grid beneath stay
     * visible.
     */
    @NotNull
    private static final AlphaComposite FILL_COMPOSITE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);

    public void paintAreas(@NotNull Graphics2D graphics, @NotNull TimelineCanvas<? extends RecordType> canvas, int width, int height) {
        TimelinePanel<?> source = canvas.getHost();
        List<? extends Plot> plots = source.getVisibleCurves();
        int plotCount = plots.size();
        // No visible series or no records means nothing to paint, and both checks run before the
        // graphics wrapper is created.
        if (plotCount == 0) {
            return;
        }

        RecordSource timeline = source.getTimeline();
        int recordCount = timeline.getCount();
        if (recordCount == 0) {
            return;
        }

        TimeModel axis = source.getScale();

        RestoringGraphics2D g = new RestoringGraphics2D(graphics);
        Rectangle clipRect = g.getClipBounds();
        // Time at the clip's left edge, used to find where painting starts.
        long cursorPosition = axis.tickToTime(clipRect.x);
        int index = TimelineUtils.findNearestIndex(timeline, cursorPosition);
        Preconditions2.requireNonNegative(index);
        // Steps back to the last record strictly earlier than the edge time, or to index 0, so the
        // segment entering the clip from the left is drawn. Example: with timestamps 0, 10, 20,
        // edge time 15 and nearest index 2, the loop stops at index 1.
        for (; index > 0 && timeline.getTimestamp(index) >= cursorPosition; --index) {
            /* do nothing */
        }

        List<? extends SeriesShape> shapes = source.getCurveLayers();
        // Each shape belongs to the plot at the same index, and a length mismatch fails here
        // before any shape is touched.
        Preconditions2.requireEqual(plots.size(), shapes.size());

        for (int i = 0, size = shapes.size(); i < size; i++) {
            SeriesShape path = shapes.get(i);
            // Each shape's offset is set to the first painted record; later passes map shape
            // points back to records through absoluteIndex.
            path.setOffset(index);
        }

        Object oldAntialiasing = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Composite oldComposite = g.getComposite();

        int x = canvas.getPixelForIndex(index);
        int[] ys = new int[plotCount];
        // ys holds the previous record's y for each plot and nys the current one's, both filled by
        // the canvas in plot order.
        canvas.computeLabelPositions(index, ys);

        for (int i = 0; i < ys.length; i++) {
            shapes.get(i).appendY(ys[i]);
        }

        int[] nys = new int[plotCount];

        g.setComposite(FILL_COMPOSITE);

        // Right edge of the clip. The loop stops after the first record whose x lies past it, so
        // the last segment still crosses the edge.
        int leftLimit = clipRect.x + clipRect.width;

        int[] xs = new int[4];
        int[] ysPoly = new int[4];

        for (++index; index < recordCount && x <= leftLimit; ++index) {
            int nx = canvas.getPixelForIndex(index);
            canvas.computeLabelPositions(index, nys);
            for (int i = 0; i < nys.length; i++) {
                shapes.get(i).appendY(nys[i]);
            }

            // Fills stack up from the canvas bottom: each filled plot's quad spans from the
            // previous filled plot's curve, or from height for the first, to its own. With height
            // 100, plot A at 60 and plot B at 40, A fills 100 to 60 and B fills 60 to 40.
            int lastCurveTop = height;
            int lastCurveBottom = height;
            for (int i = 0; i < plotCount; i++) {
                Plot plot = plots.get(i);
                // isLineVisible is false for the non-filled histogram, whose bars get no area.
                if (!plot.axis.isFilled() || !plot.axis.isLineVisible()) {
                    continue;
                }
                // A stepped plot stays flat at the new value across the whole segment; otherwise
                // the top edge slopes from the previous record's y to the current one's.
                int curveTop = plot.axis.isStepped() ? nys[i] : ys[i];
                int curveBottom = nys[i];

                int yt1 = lastCurveTop;
                int yt2 = curveTop;
                int yb1 = curveBottom;
                int yb2 = lastCurveBottom;

                // The vertices run down the left side at x and back up the right side at nx,
                // giving a quad between the two stacked curves.
                xs[0] = x;
                xs[1] = x;
                xs[2] = nx;
                xs[3] = nx;

                ysPoly[0] = yt1;
                ysPoly[1] = yt2;
                ysPoly[2] = yb1;
                ysPoly[3] = yb2;

                g.setColor(plot.color);
                g.fillPolygon(xs, ysPoly, 4);

                lastCurveTop = curveTop;
                lastCurveBottom = curveBottom;
            }

            x = nx;
            // Swapping instead of reallocating makes the current positions the next segment's left
            // side, and the old array is overwritten on the next pass.
            int[] tmp = ys;
            ys = nys;
            nys = tmp;
        }

        g.setComposite(oldComposite);

        Stroke oldStroke = g.getStroke();
        try {
            for (int i = 0; i < plotCount; i++) {
                Plot plot = plots.get(i);
                // Stepped plots get no stroked path; they are drawn as bars further down.
                if (plot.axis.isStepped()) {
                    continue;
                }
                Stroke plotStroke = plot.getStroke();
                if (plotStroke == null) {
                    // Without a plot-specific stroke, a butt-capped, miter-joined stroke of the
                    // plot's line width is used.
                    plotStroke = new BasicStroke(
                            plot.getLineWidth(),
                            BasicStroke.CAP_BUTT,
                            BasicStroke.JOIN_MITER
                    );
                }
                g.setStroke(plotStroke);
                g.setColor(plot.color);
                g.draw(shapes.get(i));
            }
        } finally {
            g.setStroke(oldStroke);
        }

        // Markers, bars and risers are drawn as pixel fills without antialiasing; the saved hint
        // is restored at the end.
        g.disableAntialiasing();
        for (int i = 0; i < plotCount; i++) {
            Plot plot = plots.get(i);
            if (plot.axis.isStepped() || !plot.isVisible()) {
                continue;
            }
            g.setColor(plot.color);
            SeriesShape path = shapes.get(i);
            for (int j = 0, size = path.size(); j < size; j++) {
                // A 3×3 square centred on each point.
                g.fillRect(canvas.getPixelForIndex(path.absoluteIndex(j)) - 1, path.valueAt(j) - 1, 3, 3);
            }
        }

        for (int i = 0; i < plotCount; i++) {
            Plot plot = plots.get(i);
            if (!plot.axis.isStepped()) {
                continue;
            }
            SeriesShape path = shapes.get(i);
            int size = path.size();
            // A bar needs a start point and an end point, so shapes with fewer than two points are
            // skipped.
            if (size < 2) {
                continue;
            }
            g.setColor(plot.color);
            int txtDy = (int) plot.getLineWidth();
            int plotLeft = canvas.getPixelForIndex(path.absoluteIndex(0));
            for (int j = 1; j < size; j++) {
                int plotRight = canvas.getPixelForIndex(path.absoluteIndex(j));
                // Each bar spans from the previous point's x to this point's x at this point's y,
                // and is as thick as the line width truncated to int.
                g.fillRect(plotLeft, path.valueAt(j), plotRight - plotLeft, txtDy);
                plotLeft = plotRight;
            }
        }

        for (int i = 0; i < plotCount; i++) {
            Plot plot = plots.get(i);
            // Only stepped plots whose line is hidden get dotted risers between their bars.
            if (!plot.axis.isStepped() || plot.axis.isLineVisible()) {
                continue;
            }
            SeriesShape path = shapes.get(i);
            int pathSize = path.size();
            if (pathSize >= 2) {
                g.setColor(plot.color);
                int txtDy = (int) plot.getLineWidth();
                int firstIdx = path.absoluteIndex(0);
                int plotLeft = canvas.getPixelForIndex(firstIdx);
                // At record 0 there is no earlier level, so the first riser starts at the second
                // point's level and has no height.
                int y1 = firstIdx > 0 ? path.valueAt(0) : path.valueAt(1);
                for (int j = 1; j < pathSize; j++) {
                    int y2 = path.valueAt(j);
                    // When the level rises (smaller y), the riser starts from the lower bar's
                    // bottom pixel row, so it joins that bar's lower edge.
                    if (y1 > y2) {
                        y1 += txtDy - 1;
                    }
                    // The riser sits at the left end of this point's bar, where the previous level
                    // meets the new one.
                    PaintUtils.drawDottedVertical(g, plotLeft, y1, y2);
                    plotLeft = canvas.getPixelForIndex(path.absoluteIndex(j));
                    y1 = y2;
                }
            }
        }

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialiasing);
    }

    @Override
    public void paint(@NotNull Graphics2D graphics, @NotNull Object source, int width, int height) {
        // Source must be a TimelineCanvas; any other object fails the cast with a
        // ClassCastException.
        paintAreas(graphics, ((TimelineCanvas<? extends RecordType>) source), width, height);
    }
}
