package com.alvero.ae.aq.b.painters;

import com.alvero.ui.statistics.chart.PlotContext;
import com.alvero.ae.aq.chart.Plot;
import com.alvero.ui.statistics.TableDrawing;
import com.alvero.annotations.NotNull;

import java.awt.Graphics2D;

import javax.swing.Painter;

/**
 * Delegates table drawing to TableDrawing with the plot's timeline and time axis, starting at
 * origin 0, 0.
 */
public final class TablePainter<RecordType> implements Painter {

    public void drawTable(@NotNull Graphics2D g, @NotNull Plot<RecordType> pPlot, int pWidth,
            int pHeight) {
        PlotContext context = pPlot.getContext();
        TableDrawing.draw(g, context.getTimeline(), context.getTimeAxis(), 0, 0, pHeight);
    }

    @Override
    public void paint(@NotNull Graphics2D gr2d, @NotNull Object chart, int width, int height) {
        drawTable(gr2d, (Plot<RecordType>)(chart), width, height);
    }

}
