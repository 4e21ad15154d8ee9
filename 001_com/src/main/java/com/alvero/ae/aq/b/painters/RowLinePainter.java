/*
 * Draws dotted horizontal lines across the clip at the host panel's axis tick positions, then has
 * the selection painter add its grid on top. The skipMarked flag decides whether minor ticks get a
 * line.
 */
package com.alvero.ae.aq.b.painters;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.aq.chart.Series;
import com.alvero.ae.aq.chart.TimelineCanvas;
import com.alvero.ae.aq.chart.TimelinePanel;
import com.alvero.ae.statistics.SelectionPainter;
import com.alvero.annotations.NotNull;
import com.alvero.ui.PaintUtils;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Painter;

public final class RowLinePainter<RecordType> implements Painter {

    /**
     * When false, minor ticks get no line; when true, every tick gets one (see the loop condition
     * below).
     */
    private boolean skipMarked = false;

    public boolean getSkipMarked() {
        return skipMarked;
    }

    public void setSkipMarked(boolean skipMarked) {
        this.skipMarked = skipMarked;
    }

    public void paintRows(@NotNull Graphics2D graphics, @NotNull TimelineCanvas<RecordType> canvas, int width, int height) {
        Rectangle clipBounds = graphics.getClipBounds();
        // Each limit is the smaller of the clip's far edge and the given size, so lines never run
        // past the painter's bounds.
        int maxY = Math.min(clipBounds.y + clipBounds.height, height);
        int maxX = Math.min(clipBounds.x + clipBounds.width, width);
        graphics.setColor(ThemeColors.curveConfigPalette.rowLineColor);
        TimelinePanel<RecordType> source = canvas.getHost();
        Series axis = source.getAxisController();
        int tickCount = axis.getTickCount();

        // When a content component is present, tick 0 gets no line.
        boolean canSkipFirst = source.getContentComponent() != null;
        boolean canSkipMarked = !skipMarked;
        for (int i = canSkipFirst ? 1 : 0; i < tickCount; i++) {
            if (!canSkipMarked || !axis.isMinor(i)) {
                int y = axis.tickPosition(i);
                // Only ticks inside the clip's vertical span are drawn, with both ends inclusive.
                if (y >= clipBounds.y && y <= maxY) {
                    PaintUtils.drawDottedHorizontal(graphics, clipBounds.x, y, maxX);
                }
            }
        }

        SelectionPainter.paintGrid(graphics, canvas);
    }

    @Override
    public void paint(@NotNull Graphics2D graphics, @NotNull Object source, int width, int height) {
        paintRows(graphics, ((TimelineCanvas<RecordType>) source), width, height);
    }
}
