/*
 * Paints the cursor of a timeline canvas as one vertical line at the time of the host panel's
 * point selection, in the theme's cursor color and stroke. paint casts the chart to a
 * TimelineCanvas and forwards to drawCursorLine.
 */
package com.alvero.ae.aq.b.painters;

import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.aq.chart.TimelineCanvas;
import com.alvero.ae.aq.chart.TimelinePanel;
import com.alvero.ae.aq.timeline.TimeInterval;
import com.alvero.ae.aq.chart.Plot;
import com.alvero.annotations.NotNull;

import java.awt.Graphics2D;

import javax.swing.Painter;

public final class CursorPainter<RecordType> implements Painter {

    public void drawCursorLine(@NotNull Graphics2D g, @NotNull TimelineCanvas<?> pPlot, int pWidth,
            int pHeight) {
        // The cursor is the panel's point selection.
        TimelinePanel<?> context = pPlot.getHost();
        TimeInterval cursorPos = context.getSelectionModel().getPointSelection();
        // With no point selection there is no cursor, so nothing is drawn.
        if (cursorPos == null) {
            return;
        }
        RestoringGraphics2D rg = new RestoringGraphics2D(g);
        try {
            rg.setColor(ThemeColors.curveConfigPalette.cursorColor);
            rg.setStroke(ThemeColors.curveConfigPalette.cursorStroke);
            // The line sits at the pixel that the panel's scale gives for the selection's start
            // time.
            int x = context.getScale().timeToTick(cursorPos.start);
            rg.drawLine(x, 0, x, pHeight - 1);
        } finally {
            // Runs in finally so the cursor color and stroke do not carry over into later
            // painting, even if drawing throws.
            rg.restoreState();
        }
    }

    @Override
    public void paint(@NotNull Graphics2D gr2d, @NotNull Object chart, int width, int height) {
        drawCursorLine(gr2d, (TimelineCanvas<?>) chart, width, height);
    }

}
