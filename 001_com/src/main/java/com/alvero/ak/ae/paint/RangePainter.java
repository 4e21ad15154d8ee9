/*
 * Marks the plot's current view range: a dashed vertical line when the range is a single point,
 * otherwise a shaded box from its min to its max along the horizontal axis. An empty range draws
 * nothing. Drawing goes to a copy of the graphics clipped to the plot rectangle, so the marker
 * stays inside the plot and the caller's color and stroke are untouched. The copy is disposed in
 * finally, even if drawing throws.
 */
package com.alvero.ak.ae.paint;

import com.alvero.chart.ChartView;
import com.alvero.chart.LinearScale;
import com.alvero.chart.PlotBuilder;
import com.alvero.chart.ValueRange;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Painter;

import org.jetbrains.annotations.NotNull;

public final class RangePainter<SampleType> implements Painter {
    private static final @NotNull RangePainter<?> INSTANCE = new RangePainter<Object>();

    @NotNull
    @SuppressWarnings("unchecked")
    public static <T> T getInstance() {
        return (T) INSTANCE;
    }

    private RangePainter() {
    }

    public void paintRange(Graphics2D g, ChartView<SampleType> context, int width, int height) {
        PlotBuilder<SampleType> chart = context.getModel();

        ValueRange range = chart.getViewRange();
        if (range.isEmpty())
            return;

        Rectangle plotRect = context.getPlotRect();

        Graphics2D context1 = (Graphics2D) g.create();
        context1.clip(plotRect);

        try {
            LinearScale xAxis = context.getHorizontalScale();

            int x = xAxis.indexAt(range.getMin());

            if (range.isPoint()) {
                EdgeDrawer.drawVerticalLine(context1, x,
                        plotRect.y, plotRect.height);
            } else {
                // Width is x2 - x + 1 so both end columns are included, e.g. min at pixel 40 and
                // max at pixel 44 gives a 5-pixel box.
                int x2 = xAxis.indexAt(range.getMax());
                EdgeDrawer.drawBox(context1, x, plotRect.y,
                        x2 - x + 1, plotRect.height);
            }
        } finally {
            context1.dispose();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void paint(Graphics2D g, Object chartContext, int width, int height) {
        paintRange(g, (ChartView<SampleType>) chartContext, width, height);
    }
}
