/*
 * Paints a horizontal ruler along a TimeScale, with a short tick every 10 pixels and a taller,
 * optionally labeled tick every 100 pixels. Label text comes from a pluggable LabelFormatter, so
 * no labels appear while it is null. A selection range and a hover range can be attached; both
 * repaint the ruler through one shared RegionRepainter and are drawn on top of the ticks. Scale
 * and scroll changes from the model trigger revalidate and repaint, because the preferred width
 * follows the model's size.
 */
package com.alvero.ak.allocation;

import com.alvero.laf.metal.Theme;
import com.alvero.ui.Painting;
import com.alvero.ak.al.timeline.RangeSelection;
import com.alvero.ak.al.timeline.TimeScale;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TimeRuler extends JComponent {

    /**
     * Gap between the bottom of a major tick (y 5) and the label baseline area; also widens the
     * painted marker range on the left by two markers.
     */
    private static final int PADDING = 2;

    @NotNull
    private final TimeScale model;

    @Nullable
    private LabelFormatter labelFormatter;

    @Nullable
    private RangeSelection selection;

    @Nullable
    private RangeSelection hover;

    /**
     * One listener instance serves both ranges, so the same object that was added can later be
     * removed when a range is replaced.
     */
    @NotNull
    private final RegionRepainter repaintListener;

    public TimeRuler(@NotNull TimeScale model) {
        this.model = model;
        repaintListener = new RegionRepainter(this, this);
        model.addListener(new TimeScale.ScaleListener() {
            @Override
            public void onScaleChanged(@NotNull TimeScale model) {
                revalidate();
                repaint();
            }

            @Override
            public void onScrollChanged(int delta, int size) {
                revalidate();
                repaint();
            }
        });
        // paintComponent fills the clip with the background only while opaque, so this keeps stale
        // pixels from showing.
        setOpaque(true);
        Painting.prepare(this);
    }

    @NotNull
    public final TimeScale getModel() {
        return model;
    }

    @Nullable
    public final LabelFormatter getLabelFormatter() {
        return labelFormatter;
    }

    public final void setLabelFormatter(@Nullable LabelFormatter labelFormatter) {
        this.labelFormatter = labelFormatter;
        repaint();
    }

    /**
     * Detaches from the previous selection before attaching to the new one, so a replaced
     * selection no longer repaints this ruler; null just clears it.
     */
    public final void setSelection(@Nullable RangeSelection selection) {
        RangeSelection s = this.selection;
        if (s != null) {
            s.removeListener(repaintListener);
        }
        this.selection = selection;
        if (selection != null) {
            selection.addListener(repaintListener);
        }
        repaint();
    }

    public final void setHover(@Nullable RangeSelection hover) {
        RangeSelection h = this.hover;
        if (h != null) {
            h.removeListener(repaintListener);
        }
        this.hover = hover;
        if (hover != null) {
            hover.addListener(repaintListener);
        }
        repaint();
    }

    private void paintSelection(@NotNull Graphics2D g) {
        if (selection != null) {
            // An active selection shows only a line at its edge span, while an inactive one shows
            // its highlight span with brackets.
            if (selection.isActive()) {
                // The ruler is passed as both chart and ruler, so the coordinate conversion leaves
                // x unchanged.
                TimelineDrawing.drawSelectionEdge(g, this, this, selection, 0, getHeight());
            } else {
                // Origin 0 because the ruler's own pixels are the scale's pixels.
                TimelineDrawing.drawHighlight(g, selection, model, 0, 0, getHeight());
            }
        }
    }

    private void paintHover(@NotNull Graphics g) {
        if (hover != null) {
            TimelineDrawing.drawSelectionFill(g, this, this, hover, 0, getHeight());
        }
    }

    @Override
    protected void paintComponent(Graphics g_) {
        Graphics2D g = (Graphics2D) g_;
        Theme.ThemePalette palette = Theme.palette;
        Rectangle r = g.getClipBounds();
        if (isOpaque()) {
            g.setColor(palette.getBackground());
            g.fillRect(r.x, r.y, r.width, r.height);
        }
        g.setColor(palette.textColor);
        final Font font = palette.font;
        final FontMetrics fm = getFontMetrics(font);
        g.setFont(font);
        g.drawLine(r.x, 0, r.x + r.width, 0);
        // a minor mark every 10 pixels, a labeled major mark every 10th one
        int firstMarker = Math.max(0, (r.x - 100) / 10 - PADDING);
        int lastMarker = (r.x + r.width + 100) / 10;
        for (int k = firstMarker; k < lastMarker; k ++) {
            final int x = k * 10;
            // Every tenth marker is a major tick from y 1 to 5 and gets a label for the time at
            // its x; the others span y 1 to 2.
            if (k % 10 == 0) {
                g.setColor(palette.gridColor);
                g.drawLine(x, 1, x, 5);
                long time = model.toTime(x);
                String label = labelFormatter != null ? labelFormatter.format(time, k) : null;
                if (label != null) {
                    g.setColor(palette.getLabelColor());
                    // Centers the label horizontally on its tick.
                    int textX = x - fm.stringWidth(label) / 2;
                    Painting.drawText(this, g, label, -1, textX, 5 + PADDING + palette.getLabelHeight());
                }
            } else {
                g.setColor(palette.gridColor);
                g.drawLine(x, 1, x, 2);
            }
        }
        // Ranges are painted last so they overlay the ticks and labels.
        paintSelection(g);
        paintHover(g);
    }

    @Override
    public final Dimension getPreferredSize() {
        Theme.ThemePalette palette = Theme.palette;
        // Height is the tick (5) plus PADDING plus the label height plus a 3-pixel bottom margin.
        return new Dimension(model.getSize(), 5 + PADDING + palette.getLabelHeight() + 3);
    }

    /**
     * format receives the time at a major tick and that tick's marker index (a multiple of 10) and
     * returns null to leave that tick unlabeled.
     */
    public interface LabelFormatter {
        @Nullable
        String format(long time, int position);
    }

}
