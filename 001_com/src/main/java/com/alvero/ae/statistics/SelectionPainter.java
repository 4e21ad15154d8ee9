/*
 * Static painting helpers for time selections on a timeline: filling the selected range, drawing
 * the point-selection line, drawing range markers and a vertical grid, and working out which
 * rectangle to repaint after a selection changes. Times become pixels through
 * TimeModel.timeToTick. The helpers that paint onto another component convert that tick from the
 * ruler's coordinates with SwingUtilities.convertPoint, while paintMarkers takes an x0 offset
 * instead. The merge helpers accept nulls, so an absent old or new selection simply adds no area.
 */
package com.alvero.ae.statistics;

import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.aq.timeline.SelectionModel;
import com.alvero.ae.aq.timeline.TimeInterval;
import com.alvero.ae.aq.timeline.TimeModel;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.InstantUtils;
import com.alvero.ui.PaintUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public final class SelectionPainter {

    /**
     * If either range is null the other is returned, and two nulls give null. For example [10,20]
     * and [15,40] give [10,40]; ranges that don't overlap merge into one span that includes the
     * gap between them.
     */
    public static @Nullable2 TimeInterval mergeRanges(@Nullable2 TimeInterval r1, @Nullable2 TimeInterval r2) {
        if (r1 == null) {
            return r2;
        }
        if (r2 == null) {
            return r1;
        }
        return new TimeInterval(Math.min(r1.start, r2.start), Math.max(r1.end, r2.end));
    }

    public static @Nullable2 Rectangle unionRects(@Nullable2 Rectangle r1, @Nullable2 Rectangle r2) {
        if (r1 == null) {
            return r2;
        }
        if (r2 == null) {
            return r1;
        }
        return r1.union(r2);
    }

    public static void paintSelectionRange(@NotNull Graphics g, @NotNull JComponent c,
            @NotNull TimelineRuler timeline, @NotNull SelectionModel selectionModel, int y, int height)
    {
        final TimeInterval selection = selectionModel.getSelection();
        if (selection == null) {
            return;
        }
        g.setColor(ThemeColors.curveConfigPalette.selectionColor);
        final TimeModel model = timeline.getModel();
        final int leftX = SwingUtilities.convertPoint(timeline, model.timeToTick(selection.start), 0, c).x;
        final int rightX = SwingUtilities.convertPoint(timeline, model.timeToTick(selection.end), 0, c).x;
        // The width rightX - leftX + 1 counts both end pixels, so a selection that starts and ends
        // at the same time still fills one column.
        g.fillRect(leftX, y, rightX - leftX + 1, height);
    }

    public static void paintSelectionEdge(@NotNull Graphics2D g2, @NotNull JComponent c,
            @NotNull TimelineRuler timeline, @NotNull SelectionModel selectionModel, int y, int height)
    {
        final TimeInterval pointSelection = selectionModel.getPointSelection();
        if (pointSelection == null) {
            return;
        }
        try (RestoringGraphics2D rg2 = new RestoringGraphics2D(g2)) {
            rg2.setColor(ThemeColors.curveConfigPalette.pointSelectionColor);
            rg2.setStroke(ThemeColors.curveConfigPalette.pointSelectionStroke);
            final int x =
                SwingUtilities.convertPoint(timeline, timeline.getModel().timeToTick(pointSelection.start), 0, c).x;
            // The line covers rows y through y + height - 1, exactly height pixels.
            rg2.drawLine(x, y, x, y + height - 1);
        }
    }

    /**
     * Covers the union of the old and new selections, so both the erased area and the newly
     * painted area are repainted, over the component's full height. The x is in the model's tick
     * coordinates. For example, ticks 100 and 200 give leftX 97, rightX 203 and a width of 107.
     */
    public static @Nullable2 Rectangle rangeBounds(@NotNull JComponent c,
            @NotNull TimeModel model, @Nullable2 TimeInterval oldSelection, @Nullable2 TimeInterval newSelection)
    {
        final TimeInterval r = mergeRanges(oldSelection, newSelection);
        if (r == null) {
            return null;
        }

        // widened by the marker width so that the markers are covered too
        final int leftX = model.timeToTick(r.start) - 3;
        final int rightX = model.timeToTick(r.end) + 3;

        return new Rectangle(leftX, 0, rightX - leftX + 1, c.getHeight());
    }

    private static void drawMarker(@NotNull Graphics g, int x, int y1, int y2) {
        // markers are 3 pixels wide, centered on x
        final int left = x - (int) (3 / 2.0);
        final int right = left + 3 - 1;
        final Rectangle clip = g.getClipBounds();
        // Drawing is skipped when the marker lies wholly outside the clip horizontally.
        if (right >= clip.x && left <= clip.x + clip.width) {
            g.setColor(ThemeColors.curveConfigPalette.markerColor);
            // Draws short horizontal dashes on every second row, then a vertical line through the
            // centre.
            for (int y = y1; y <= y2; y += 2) {
                g.drawLine(left, y, right, y);
            }
            g.drawLine(x, y1, x, y2);
        }
    }

    public static void paintMarkers(@NotNull Graphics g, @NotNull SelectionModel selectionModel,
            @NotNull TimeModel model, int x0, int y, int height)
    {
        final TimeInterval selection = selectionModel.getRangeSelection();
        if (selection == null) {
            return;
        }
        g.setColor(ThemeColors.curveConfigPalette.rangeSelectionColor);

        // x0 shifts the model's ticks into this component's coordinates.
        final int x1 = x0 + model.timeToTick(selection.start);
        final int x2 = x0 + model.timeToTick(selection.end);
        g.fillRect(x1, y, x2 - x1 + 1, height);

        final int y1 = y;
        final int y2 = y + height - 1;
        drawMarker(g, x1, y1, y2);
        drawMarker(g, x2, y1, y2);
    }

    public static void paintGrid(@NotNull Graphics g, @NotNull Component c) {
        g.setColor(ThemeColors.curveConfigPalette.gridColor);

        final Rectangle clip = g.getClipBounds();
        final int y1 = clip.y;
        final int y2 = Math.min(clip.y + clip.height - 1, c.getHeight() - 1);
        final int leftX = clip.x;
        final int rightX = Math.min(clip.x + clip.width, c.getWidth() - 1);

        // Grid lines fall every 100 pixels starting at 100; the max with 1 keeps a line from being
        // drawn at x = 0.
        int firstGridIter = Math.max(leftX / 100, 1);
        int lastGridIter = rightX / 100;
        for (int gridIter = firstGridIter; gridIter <= lastGridIter; gridIter++) {
            final int x = gridIter * 100;
            // just being cautious
            if (x >= leftX && x <= rightX) {
                PaintUtils.drawDottedVertical(g, x, y1, y2);
            }
        }
    }

    public static boolean isAboveThreshold(long nanos, long duration) {
        // True when nanos is at least 3% of duration: 30 of 1000 passes and 29 of 1000 does not.
        return 0.03F <= (float) nanos / duration;
    }

    public static boolean isAboveThresholdDouble(long nanos, long millis) {
        // Same 3% test, but millis are converted to nanos first and the division is done in
        // double.
        return 0.03F <= (double) nanos / InstantUtils.millisToNanos(millis);
    }
}
