package com.alvero.ae.aq.b.painters;

import com.alvero.ae.ai.button.RestoringGraphics2D;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ui.statistics.chart.Drawable;
import com.alvero.ui.statistics.chart.SelectedRow;
import com.alvero.ui.statistics.chart.PlotContext;
import com.alvero.ae.aq.chart.Plot;
import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;

import javax.swing.Painter;

/**
 * Marks the selected row on each drawable: a segment for bar styles, a dot otherwise.
 */
public final class DotPainter<RecordType> implements Painter {

    public void drawPoints(@NotNull Graphics2D g, @NotNull Plot<?> pPlot, int pWidth,
            int pHeight) {

        PlotContext context = pPlot.getContext();
        List<Drawable> drawables = context.getDrawables();
        int drawablesCount = drawables.size();
        if (drawablesCount == 0) {
            return;
        }
        SelectedRow selRow = context.getSelectedRow();
        int selIdx = selRow != null ? selRow.index : -1;
        // Nothing is drawn without a selected row; a null selection maps to -1.
        if (selIdx < 0) {
            return;
        }

        RestoringGraphics2D gr2d = new RestoringGraphics2D(g);
        Object oldAntialiasingSetting = gr2d.enableAntialiasing();
        // One y per drawable, filled by the plot for the selected index and matched to drawables
        // by position.
        int[] ys = new int[drawablesCount];
        pPlot.fillYs(selIdx, ys);
        int x = pPlot.getX(selIdx);
        ThemeColors.CurveConfigPalette palette = ThemeColors.curveConfigPalette;
        for (int iDrawable = 0; iDrawable < ys.length; iDrawable++) {
            int y = ys[iDrawable];
            Drawable drawable = drawables.get(iDrawable);
            if (drawable.style.isBar()) {
                // A bar segment spans from the previous point to this one, so the first index has
                // no segment.
                if (selIdx > 0) {
                    int prevX = pPlot.getX(selIdx - 1);
                    gr2d.setColor(palette.defaultPanelBackground());
                    // The background rectangle is one pixel larger on each side than the coloured
                    // one, giving a one-pixel outline.
                    gr2d.fillRect(prevX - 1, y - 2, x - prevX + 3, (int) drawable.getThickness() + 4);
                    gr2d.setColor(drawable.color);
                    gr2d.fillRect(prevX, y - 1, x - prevX + 1, (int) drawable.getThickness() + 2);
                } else {
                    Utils.noOp();
                }    
            } else {
                gr2d.setColor(palette.defaultPanelBackground());
                int diameter = 9;
                // Centres the dot on the point: with diameter 9 and x = 100, ovalX = round(95.5).
                int ovalX = Utils.roundToInt(x - diameter / 2.0);
                int ovalY = Utils.roundToInt(y - diameter / 2.0);
                gr2d.fillOval(ovalX, ovalY, diameter, diameter);
                gr2d.setColor(drawable.color);
                // The inner oval is inset by one pixel and 2 smaller, leaving a one-pixel
                // background ring.
                gr2d.fillOval(ovalX + 1, ovalY + 1, diameter - 2, diameter - 2);
            }
        }
        // Only antialiasing is restored here; the colour set in the loop stays on the graphics.
        gr2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialiasingSetting);
    }

    @Override
    public void paint(@NotNull Graphics2D gr2d, @NotNull Object chart, int width, int height) {
        drawPoints(gr2d, (Plot<?>) chart, width, height);
    }

}
