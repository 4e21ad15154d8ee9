/*
 * Outlines the presenter's selected time range on the timeline, as a rectangle or, for a single
 * instant, a vertical line. intervalBounds converts the range to pixels and is shared by
 * drawInterval and by getHitBounds, which widens the same box for hit testing.
 */
package com.alvero.ae.threads.painters;

import com.alvero.annotations.NotNull;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.aj.painters.GraphicsHelper;
import com.alvero.ae.chart.Interval;
import com.alvero.ae.chart.ScaleMapping;
import com.alvero.grid.RowListView;
import com.alvero.grid.ScrollLayer;
import com.alvero.grid.ColumnGrid;
import com.alvero.ae.timeline.TimelineModel;
import com.alvero.ae.timeline.TimelinePresenter;
import com.alvero.support.Utils;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Painter;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class IntervalPainter implements Painter {

    private final @NotNull TimelinePresenter view;

    /**
     * Both ends go through the presenter's scale mapping; y is 0 and the height is the time
     * layer's. An empty range gives width -1, which getHitBounds tests for.
     */
    private @NotNull Rectangle intervalBounds(@NotNull Interval timeRange) {
        if (timeRange.isEmpty()) {
            return new Rectangle(0, 0, -1, -1);
        }
        ScrollLayer timeLayer = view.getTimeLayer();
        ScaleMapping timeScaleMapping = view.getScaleMapping();

        long begin = timeRange.getMinLong();
        int beginX = view.timeToX(begin, timeScaleMapping);

        if (timeRange.isPoint()) {
            // Single time point
            return new Rectangle(beginX, 0, 1, timeLayer.getHeight());
        }

        long end = timeRange.getMaxLong();
        int endX = view.timeToX(end, timeScaleMapping);
        // Ends are inclusive: x 40 to 49 gives width 10.
        return new Rectangle(beginX, 0, endX - beginX + 1, timeLayer.getHeight());
    }

    public @NotNull Rectangle getHitBounds(@NotNull Interval timeRange) {
        Rectangle bounds = intervalBounds(timeRange);
        if (bounds.width < 0) {
            return bounds;
        }
        // Widens both sides by the rounded stroke width plus one: a stroke width of 2 gives a
        // border of 3, so x 40 width 10 becomes x 37 width 16.
        int border = Utils.roundToInt(ThemeColors.curveConfigPalette.stroke.getLineWidth()) + 1;
        bounds.x = bounds.x - border;
        bounds.width = bounds.width + 2 * border;
        return bounds;
    }

    public void drawInterval(Graphics2D graphics2D, ColumnGrid<TimelineModel> grid, int x, int y) {
        Interval timeRange = view.getTimeRange();
        if (timeRange.isEmpty()) {
            return;
        }
        RowListView stateView = view.getStateColumn();
        ScrollLayer timeLayer = view.getTimeLayer();

        int stateX = view.getTimelineOffset();

        // Only the state column's area, starting at the timeline offset, is painted; parts of the
        // interval outside it are clipped.
        Rectangle clip = new Rectangle(stateX, 0, stateView.getWidth(), timeLayer.getHeight());
        // The clip goes on a copy, disposed in finally, so the caller's graphics keep their own
        // clip.
        Graphics2D g2d = (Graphics2D) graphics2D.create();
        g2d.clip(clip);
        Rectangle interval = intervalBounds(timeRange);
        try {
            if (timeRange.isPoint()) {
                // Single time point
                GraphicsHelper.drawLine(g2d, interval.x, interval.y, interval.height);
            } else {
                GraphicsHelper.drawRect(g2d, interval.x, interval.y, interval.width, interval.height);
            }
        } finally {
            g2d.dispose();
        }
    }

    @Override
    public void paint(Graphics2D g, Object object, int width, int height) {
        ColumnGrid<TimelineModel> grid = (ColumnGrid<TimelineModel>) object;
        drawInterval(g, grid, width, height);
    }
}
