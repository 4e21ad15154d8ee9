/*
 * Paints every series of a plot from its recorded samples. For each record from the left edge of
 * the clip, it computes one pixel row per series, extends each series's polyline path and fills
 * translucent bands under stackable series. It then strokes the non-filled paths with a vertical
 * gradient. Filled series are drawn as flat bars, and non-stackable filled series also get dotted
 * vertical steps. bindContext must run first on every paint, since toX, computePositions and
 * valueAt read the scales, record list and series list it caches in fields.
 */
package com.alvero.ak.ae.paint;

import com.alvero.chart.ChartView;
import com.alvero.chart.LinearScale;
import com.alvero.chart.PlotBuilder;
import com.alvero.chart.PolylinePath;
import com.alvero.chart.Series;
import com.alvero.chart.SeriesStyle;
import com.alvero.counters.CounterFunctions;
import com.alvero.counters.RecordList;
import com.alvero.laf.metal.GraphicsContext;
import com.alvero.ui.Painting;
import com.alvero.util2.ArrayUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.List;

import javax.swing.Painter;

import org.jetbrains.annotations.NotNull;

public final class SeriesPainter<SampleType> implements Painter {
    /**
     * Bands are blended at 30% opacity over what is already painted.
     */
    private static final @NotNull AlphaComposite fillComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);


    /**
     * Scratch corner arrays for the four-point band polygon, overwritten for every band.
     */
    private final @NotNull int xPoints[] = new int[4];
    private final @NotNull int yPoints[] = new int[4];

    private ChartView<SampleType> context;
    private RecordList<SampleType> sampler;
    private List<? extends Series<SampleType>> series;
    private LinearScale xAxis;
    private LinearScale yAxis;


    /**
     * Per-series pixel rows for the previous and the current record; they are swapped after each
     * record rather than copied.
     */
    private int previousY[] = ArrayUtils.EMPTY_INT_ARRAY;
    private int currentY[] = ArrayUtils.EMPTY_INT_ARRAY;

    private void bindContext(@NotNull ChartView<SampleType> context) {
        if (null == context)
            throw new IllegalArgumentException("Parameter 1 must not be null");


        this.context = context;
        PlotBuilder<SampleType> plot = context.getModel();
        this.sampler = plot.getSampleSet();
        this.series = plot.getSeries();
        this.xAxis = context.getHorizontalScale();
        this.yAxis = context.getVerticalScale();

        int seriesCount = series.size();

        // Buffers are reallocated only when the series count changes; their old contents never
        // matter because computePositions overwrites every entry before use.
        if (seriesCount != previousY.length) {
            previousY = new int[seriesCount];
            currentY = new int[seriesCount];
        }
    }

    public void paintSeries(@NotNull Graphics2D g, @NotNull ChartView<SampleType> context, int width, int height) {
        if (null == g)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        if (null == context)
            throw new IllegalArgumentException("Parameter 2 must not be null");

        bindContext(context);

        List<? extends Series<SampleType>> series = this.series;
        int seriesCount = series.size();

        if (0 == seriesCount)
            return;

        RecordList<SampleType> sampler = this.sampler;
        int sampleCount = sampler.getSize();

        if (0 == sampleCount)
            return;

        Graphics g0 = g.create();
        GraphicsContext context0 = new GraphicsContext(g0);

        Rectangle plotRect = context.getPlotRect();

        // The clip limits drawing horizontally to the plot area but keeps the full component
        // height.
        context0.clip(new Rectangle(plotRect.x, 0, plotRect.width, context.getHeight()));
        Rectangle clipBounds = context0.getClipBounds();

        // The clip's left edge is converted to a time and looked up in the record list; a negative
        // index falls back to record 0.
        long clipStart = xAxis.valueAtLong(clipBounds.x);
        int rx = CounterFunctions.findFloorIndex(sampler, clipStart);

        if (rx < 0)
            rx = 0;

        int colorBridgePreviousX = rx;


        for (int sx = 0; sx < seriesCount; sx++) {
            Series<SampleType> s = series.get(sx);
            PolylinePath pp = s.getPath();
            // Every path is reset before this paint adds any points.
            pp.resetWithBounds(plotRect);
        }

        context0.enableAntialiasing();
        Composite originalComposite = context0.getComposite();

        int px = toX(rx);
        int py[] = previousY;
        int cy[] = currentY;

        // The starting record fills py and gives every path its first point, so point i of a path
        // always comes from record rx + i.
        computePositions(rx, py);

        for (int sx = 0; sx < seriesCount; sx++) {
            Series<SampleType> s = series.get(sx);
            PolylinePath pp = s.getPath();
            pp.addPoint(px, py[sx]);
        }

        // Prepare and control limits against which we are going to paint
        context0.setComposite(fillComposite);
        // The loop ends only once the previous x is already past the clip's right edge, so the
        // first point beyond the edge is still added and lines reach the border.
        int abruptEndClip = clipBounds.x + clipBounds.width;
        final int[] xPoints0 = xPoints;
        final int[] yPoints0 = yPoints;

        for (colorBridgePreviousX += 1; colorBridgePreviousX < sampleCount; colorBridgePreviousX++) {
            if (px > abruptEndClip)
                break;

            int cx = toX(colorBridgePreviousX);
            computePositions(colorBridgePreviousX, cy);

            for (int sx = 0; sx < seriesCount; sx++) {
                Series<SampleType> s = series.get(sx);
                PolylinePath pp = s.getPath();
                pp.addPoint(cx, cy[sx]);
            }

            // Both edges start at the plot's bottom row, so the first stackable series fills down
            // to the bottom and each later one fills down to the row of the stackable series
            // before it.
            int py1 = plotRect.y + plotRect.height - 1;
            int cy1 = py1;

            for (int sx = 0; sx < seriesCount; sx++) {
                Series<SampleType> s = series.get(sx);

                if (!s.style.isStackable())
                    continue;


                int py2 = py1;
                // For a filled series the left side of the band's top uses the current row, so the
                // band is flat at the new value; otherwise it slopes from the previous row to the
                // current one.
                py1 = s.style.isFilled() ? cy[sx] : py[sx];

                int cy2 = cy1;
                cy1 = cy[sx];

                // Corners run lower-left, upper-left, upper-right, lower-right, enclosing the area
                // between this series and the previous stackable one.
                xPoints0[0] = px;
                yPoints0[0] = py2;
                xPoints0[1] = px;
                yPoints0[1] = py1;
                xPoints0[2] = cx;
                yPoints0[2] = cy1;
                xPoints0[3] = cx;
                yPoints0[3] = cy2;

                context0.setColor(s.getPrimaryColors());
                context0.fillPolygon(xPoints0, yPoints0, 4);
            }

            // After the swap, this record's rows become the previous rows for the next record
            // without copying.
            int[] t = py;
            py = cy;
            cy = t;

            px = cx;
        }

        context0.setComposite(originalComposite);

        // Line paint

        Stroke originalStroke = context0.getStroke();

        try {
            for (int sx = 0; sx < seriesCount; sx++) {
                Series<SampleType> s = series.get(sx);

                if (s.style.isFilled())
                    continue;

                context0.setStroke(s.getStroke());
                // The gradient runs from the top to the bottom of the plot rectangle, so a line's
                // color depends on its height, not its x position.
                Paint p = new GradientPaint(0, plotRect.y, s.getPrimaryColors(), 0, plotRect.y + plotRect.height - 1,
                        s.getSecondaryColors());
                context0.setPaint(p);

                context0.draw(s.getPath());
            }
        } finally {
            context0.setStroke(originalStroke);
        }

        // Bars and dots below are drawn without antialiasing so they stay on whole pixels.
        context0.disableAntialiasing();

        for (int sx = 0; sx < seriesCount; sx++) {
            Series<SampleType> s = series.get(sx);

            if (!s.style.isFilled())
                continue;

            PolylinePath pp = s.getPath();
            int pointCount = pp.size();

            if (pointCount < 2)
                continue;

            context0.setColor(s.getPrimaryColors());
            // The line width, truncated to int, is the bar thickness in pixels.
            int maxLineHeight = (int) s.getLineWidth();
            int gcx = toX(rx);

            // Bar i spans from record rx + i - 1's x to record rx + i's x at point i's row, which
            // gives a step shape.
            for (int i = 1; i < pointCount; i++) {
                int ccx = toX(rx + i);
                context0.fillRect(gcx, pp.getY(i), ccx - gcx, maxLineHeight);
                gcx = ccx;
            }
        }

        for (int sx = 0; sx < seriesCount; sx++) {
            Series<SampleType> s = series.get(sx);

            if (!s.style.isFilled())
                continue;

            if (s.style.isStackable())
                continue;

            PolylinePath pp = s.getPath();
            int pointCount = pp.size();

            if (pointCount < 2)
                continue;

            context0.setColor(s.getPrimaryColors());
            int maxLineHeight = (int) s.getLineWidth();
            int gcx = toX(rx);
            // When painting starts at record 0, that record's row is not raised by the line width,
            // so the first connector starts from point 1 and has no height.
            int gcy = 0 < rx ? pp.getY(0) : pp.getY(1);

            for (int i = 1; i < pointCount; i++) {
                int ccx = toX(rx + i);
                int ccy = pp.getY(i);

                // Going upward, the connector starts at the bottom edge of the previous bar, e.g.
                // gcy 50, ccy 40, width 3 dots rows 52 to 40.
                if (gcy > ccy)
                    gcy += maxLineHeight - 1;

                Painting.drawVerticalDots(context0, gcx, gcy, ccy);
                gcx = ccx;
                gcy = ccy;
            }
        }

        context0.dispose();
    }

    /**
     * A record is placed at the pixel of its end time on the horizontal scale.
     */
    private int toX(int recordIndex) {
        return xAxis.indexAt(sampler.getEndTime(recordIndex));
    }

    /**
     * Fills output with one pixel row per series for a record. A row that would overlap the
     * previous series is pushed directly above it, so equal values stay visible as separate lines.
     * Output must have exactly one entry per series.
     */
    private void computePositions(int recordIndex, @NotNull int[] output) {
        if (null == output)
            throw new IllegalArgumentException("Parameter 2 must not be null");

        if (output.length != series.size())
            Checks.failOnMismatch();


        LinearScale yAxis = this.yAxis;
        int contextHeight = context.getHeight();

        double prevY = 0;
        double prevH = 0;

        for (int i = 0; i < output.length; i++) {
            Series<SampleType> s = series.get(i);
            double lineHeight = s.getLineWidth();

            double value = valueAt(i, recordIndex);
            double position = yAxis.indexAt(value);
            double y = position;

            if (s.style.isFilled()) {
                // Record 0 gets no thickness offset, so a filled series sits exactly on its
                // value's row there.
                double h = 0 == recordIndex ? 0 : lineHeight;

                // The overlap test after this line moves the row up if needed, e.g. previous y
                // 100, h 3 and this y 101 overlap (101 <= 103, 104 >= 100), so this moves to 97.
                y -= h;

                // Keep overlapping series apart by moving this one above the previous one
                if (0 < i && y <= prevY + prevH && y + h >= prevY)
                    y = prevY - h;

                // For the first series only, a value within one line width of the component's
                // bottom is moved 2 pixels lower.
                if (0 == i && Math.abs(position - contextHeight) <= lineHeight)
                    y += 2;

                output[i] = (int) y;
                prevY = y;
                prevH = h;
            } else {
                // Stroked series are centered on the value: the row moves up by half the width,
                // and prevY and prevH record the full stroke span from y - h over lineHeight
                // pixels.
                double h = lineHeight / 2;
                y -= h;

                if (0 < i && y - h <= prevY + prevH && y + h >= prevY)
                    y = prevY - h;

                output[i] = (int) y;
                prevY = y - h;
                prevH = lineHeight;
            }
        }
    }

    /**
     * ABSOLUTE returns the series's own value. STACKED adds the values of every earlier STACKED
     * series at the same record, skipping absolute ones. E.g. stacked 2, absolute 10 and stacked 3
     * give 2, 10 and 5.
     */
    private double valueAt(int seriesIndex, int recordIndex) {
        Series<SampleType> series0 = series.get(seriesIndex);

        switch (series0.style.getStacking()) {
            case ABSOLUTE:
                return series0.getValueFunction().get(sampler, recordIndex);

            case STACKED: {
                double value = series0.getValueFunction().get(sampler, recordIndex);

                for (int i = seriesIndex - 1; 0 <= i; i--) {
                    Series<SampleType> s = series.get(i);

                    if (s.style.getStacking() == SeriesStyle.Stacking.STACKED)
                        value += s.getValueFunction().get(sampler, recordIndex);
                }

                return value;
            }
        }

        // Any other stacking mode ends in an exception that carries the style.
        throw new UnsupportedOsException(series0.style);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void paint(@NotNull Graphics2D g, @NotNull Object chartContext, int width, int height) {
        if (null == g)
            throw new IllegalArgumentException("Parameter 1 must not be null");

        if (null == chartContext)
            throw new IllegalArgumentException("Parameter 2 must not be null");

        // paint checks both arguments for null and casts the context before delegating.
        paintSeries(g, (ChartView<SampleType>) chartContext, width, height);
    }
}
