/*
 * Paints one rounded tooltip-style box per plot annotation. Each box is right-aligned to the right
 * axis rectangle and centered on the annotation value's pixel row. Nothing is drawn when there are
 * no annotations or the plot has no sample filter. The class has no instance state, so one
 * instance serves every sample type through the unchecked cast in getInstance.
 */
package com.alvero.ak.ae.paint;

import com.alvero.chart.ChartView;
import com.alvero.chart.LinearScale;
import com.alvero.chart.PlotBuilder;
import com.alvero.chart.SampleCursor;
import com.alvero.laf.metal.GraphicsContext;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.Painting;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.Painter;

import org.jetbrains.annotations.NotNull;

public final class LabelPainter<SampleType> implements Painter {
    private static final @NotNull LabelPainter<?> INSTANCE = new LabelPainter<Object>();

    /**
     * The return type is inferred at the call site, so callers receive the shared painter as
     * whatever parameterized type they assign it to.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public static <T> T getInstance() {
        return (T) INSTANCE;
    }

    private LabelPainter() {
    }

    public void paintLabels(Graphics2D g, ChartView<SampleType> context, int width, int height) {
        PlotBuilder<SampleType> plot = context.getModel();
        List<? extends PlotBuilder.Annotation> labels = plot.getAnnotations();
        SampleCursor<SampleType> cursor = plot.getSampleFilter();

        if (labels.isEmpty() || null == cursor)
            return;

        Theme.ThemePalette colors = Theme.curveConfiguratorTheme;
        FontMetrics fm = context.getFontMetrics(colors.font);
        int rowHeight = context.getHeight();

        LinearScale yAxis = context.getVerticalScale();

        // Box height is the font's line height plus the theme's top and bottom margins.
        int boxHeight = colors.margin.top + colors.margin.bottom + fm.getHeight();


        Rectangle r = context.getRightAxisRect();

        try (GraphicsContext context0 = new GraphicsContext(g)) {
            context0.setFont(colors.font);

            context0.enableAntialiasing();

            for (PlotBuilder.Annotation s : labels) {
                String l = s.getText();
                int sw = fm.stringWidth(l);
                int w = colors.margin.left + sw + colors.margin.right;

                // The box's right edge meets the right edge of the axis rectangle; a box wider
                // than that position is pinned at x = 0 instead.
                int rx = Math.max(0, r.x + r.width - w);


                context0.setColor(Theme.ToolTipDefaultsTheme.tooltipBackground);
                // The box is centered on the value's pixel row, then clamped into 0 to rowHeight -
                // boxHeight, e.g. a value at row 3 with boxHeight 20 gives ry = 0.
                int ry = Math.min(Math.max(0, yAxis.indexAt(s.getValue()) - boxHeight / 2),
                        rowHeight - boxHeight);
                g.fillRoundRect(rx, ry, w, boxHeight, 5, 5);
                context0.setColor(Theme.ToolTipDefaultsTheme.tooltipForeground);
                // Horizontal placement adds half the free width (w - sw) / 2, and the baseline is
                // the vertically centered text top plus the font ascent.
                Painting.drawStringUnderlined(context, context0, l, -1, rx + (w - sw) / 2,
                        ry + (boxHeight - fm.getHeight()) / 2 + fm.getAscent());
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void paint(Graphics2D g, Object chartContext, int width, int height) {
        // The context is cast without a check; an object that is not a ChartView fails here with
        // ClassCastException.
        paintLabels(g, (ChartView<SampleType>) chartContext, width, height);
    }
}
