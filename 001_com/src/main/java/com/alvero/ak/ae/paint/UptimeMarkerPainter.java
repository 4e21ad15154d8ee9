/*
 * Marks the sample filter's position on the chart. A dashed vertical line is drawn at the filter's
 * uptime timestamp across the plot height. Then, for each series, a dashed horizontal line is
 * drawn across the full plot width at that series's value for the cursor's record. Nothing is
 * drawn when the plot has no sample filter. As with the other painters here, the class holds no
 * instance state, so the single instance is shared through an unchecked getInstance.
 */
package com.alvero.ak.ae.paint;

import com.alvero.chart.ChartView;
import com.alvero.chart.LinearScale;
import com.alvero.chart.PlotBuilder;
import com.alvero.chart.SampleCursor;
import com.alvero.chart.Series;
import com.alvero.counters.RecordList;
import com.alvero.laf.metal.GraphicsContext;
import com.alvero.laf.metal.Theme;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Painter;

import org.jetbrains.annotations.NotNull;

public final class UptimeMarkerPainter<SampleType> implements Painter {
    private static final @NotNull UptimeMarkerPainter<?> INSTANCE = new UptimeMarkerPainter<Object>();

    @NotNull
    @SuppressWarnings("unchecked")
    public static <T> T getInstance() {
        return (T) INSTANCE;
    }

    private UptimeMarkerPainter() {
    }

    public void paintUptimeMarker(Graphics2D g, ChartView<SampleType> context, int width, int height) {
        PlotBuilder<SampleType> plot = context.getModel();
        SampleCursor<SampleType> cursor = plot.getSampleFilter();

        if (null == cursor)
            return;

        LinearScale xAxis = context.getHorizontalScale();

        // The uptime timestamp is converted to a pixel column by the horizontal scale.
        int x = xAxis.indexAt(cursor.getUptimeTs());
        Rectangle rect = context.getPlotRect();

        try (GraphicsContext context0 = GraphicsContext.wrap(g)) {
            context0.setColor(Theme.curveConfiguratorTheme.focusColor);
            context0.setStroke(Theme.curveConfiguratorTheme.dashedStroke);
            context0.drawLine(x, rect.y, x,
                    rect.y + rect.height - 1);

            // Series values are read from the cursor's own collection at the cursor's index, so
            // every horizontal line describes the same record.
            RecordList<SampleType> sampleSet = cursor.getCollection();

            LinearScale yAxis = context.getVerticalScale();
            int tx2 = rect.x + rect.width - 1;

            for (Series<SampleType> s : plot.getSeries()) {
                int ty = yAxis.indexAt(s.getValueFunction().get(sampleSet, cursor.getIndex()));

                context0.drawLine(rect.x, ty, tx2, ty);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void paint(Graphics2D g, Object chartContext, int width, int height) {
        paintUptimeMarker(g, (ChartView<SampleType>) chartContext, width, height);
    }
}
