/*
 * Marks the value of each visible curve at the cursor's row: a round dot for line curves and a
 * short filled segment for bar curves. The row index comes from the host panel's point selection.
 * The vertical positions come from the canvas's label layout for that row, and the horizontal
 * position from the canvas's pixel for that index. paint casts the chart and forwards to
 * drawPoints.
 */
package com.alvero.ae.aq.b.painters;

import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.aq.chart.Plot;
import com.alvero.ae.aq.chart.TimelineCanvas;
import com.alvero.ae.aq.chart.TimelinePanel;
import com.alvero.ae.aq.timeline.TimeInterval;
import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;

import javax.swing.Painter;

public final class DotPainter<RecordType> implements Painter {

    public void drawPoints(@NotNull Graphics2D g, @NotNull TimelineCanvas<?> pPlot, int pWidth,
            int pHeight) {

        // The canvas's panel holds the curves and the selection; the marked row is the one at the
        // point selection (the cursor).
        TimelinePanel<?> context = pPlot.getHost();
        List<? extends Plot<?>> drawables = context.getVisibleCurves();
        int drawablesCount = drawables.size();
        if (drawablesCount == 0) {
            return;
        }
        TimeInterval selRow = context.getSelectionModel().getPointSelection();
        int selIdx = selRow != null ? context.indexAt(selRow.start) : -1;
        // Nothing is drawn when there is no point selection or when the panel maps its start to a
        // negative index.
        if (selIdx < 0) {
            return;
        }

        RestoringGraphics2D gr2d = new RestoringGraphics2D(g);
        Object oldAntialiasingSetting = gr2d.enableAntialiasing();
        int[] ys = new int[drawablesCount];
        // ys has one slot per visible curve and is read alongside drawables, by the same index, in
        // the loop below.
        pPlot.computeLabelPositions(selIdx, ys);
        int x = pPlot.getPixelForIndex(selIdx);
        ThemeColors.CurveConfigPalette palette = ThemeColors.curveConfigPalette;
        for (int iDrawable = 0; iDrawable < ys.length; iDrawable++) {
            int y = ys[iDrawable];
            Plot<?> drawable = drawables.get(iDrawable);
            if (drawable.axis.isBar()) {
                // A bar segment spans from the previous index's pixel to x, so index 0 has nothing
                // to draw. Example: prevX 100, x 110, line width 2 gives a background rect at x
                // 99, width 13, height 6, then a colored rect at x 100, width 11, height 4, which
                // leaves a one-pixel border on each side.
                if (selIdx > 0) {
                    int prevX = pPlot.getPixelForIndex(selIdx - 1);
                    gr2d.setColor(palette.defaultPanelBackground());
                    gr2d.fillRect(prevX - 1, y - 2, x - prevX + 3, (int) drawable.getLineWidth() + 4);
                    gr2d.setColor(drawable.color);
                    gr2d.fillRect(prevX, y - 1, x - prevX + 1, (int) drawable.getLineWidth() + 2);
                } else {
                    Utils.noOp();
                }    
            } else {
                gr2d.setColor(palette.defaultPanelBackground());
                int diameter = 9;
                int ovalX = Utils.roundToInt(x - diameter / 2.0);
                int ovalY = Utils.roundToInt(y - diameter / 2.0);
                // A 9-pixel disc in the panel background, centered on x - 4.5 and y - 4.5 rounded,
                // then a 7-pixel colored disc inset by one pixel, so the dot gets a one-pixel
                // outline.
                gr2d.fillOval(ovalX, ovalY, diameter, diameter);
                gr2d.setColor(drawable.color);
                gr2d.fillOval(ovalX + 1, ovalY + 1, diameter - 2, diameter - 2);
            }
        }
        // Puts back the antialiasing setting captured before drawing.
        gr2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialiasingSetting);
    }

    @Override
    public void paint(@NotNull Graphics2D gr2d, @NotNull Object chart, int width, int height) {
        drawPoints(gr2d, (TimelineCanvas<?>) chart, width, height);
    }

}
