/*
 * Draws a horizontal time axis: a baseline, a short tick every 10 px, a taller tick with an
 * optional label every 100 px, then any selection ranges on top. Label text comes from a pluggable
 * LabelFormatter. The ruler relayouts and repaints when its TimeModel changes scale or tick
 * offset, and repaints through one shared SelectionRepainter when an attached range changes.
 */
package com.alvero.ae.statistics;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ui.PaintUtils;
import com.alvero.ae.aq.timeline.TimeModel;
import com.alvero.ae.aq.timeline.SelectionModel;
import com.alvero.ae.ai.button.ThemeColors;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class TimelineRuler extends JComponent {

    /**
     * Vertical inset of ticks and labels; it also starts the tick loop two ticks early.
     */
    private static final int padding = 2; // px

    public interface LabelFormatter {

        /**
         * Returns text for the major tick at this time, or null for none; index is the tick
         * counter, a multiple of 10.
         */
        @Nullable2
        String formatLabel(long time, int index);
    }

    private final @NotNull TimeModel model;
    private @Nullable2 LabelFormatter labelFormatter;
    private @Nullable2 SelectionModel primaryRange;
    private @Nullable2 SelectionModel secondaryRange;
    /**
     * One listener serves both ranges, so each setter detaches it from the old range before
     * attaching it to the new one.
     */
    private final @NotNull SelectionRepainter listener;

    public TimelineRuler(final @NotNull TimeModel model) {
        this.model = model;
        this.listener = new SelectionRepainter(this, this);
        model.addListener(new TimeModel.TimeModelListener() {
            @Override
            public void onScaleChanged(@NotNull TimeModel model) {
                // Scale and offset changes can alter the preferred width and tick times, hence
                // revalidate before repaint.
                revalidate();
                repaint();
            }

            @Override
            public void onTickOffsetChanged(int size1, int size2) {
                revalidate();
                repaint();
            }
        });
        this.setOpaque(true);
        PaintUtils.enableTextAntialiasing(this);
    }

    public final @NotNull TimeModel getModel() {
        return model;
    }

    public final @Nullable2 LabelFormatter getLabelFormatter() {
        return labelFormatter;
    }

    public final void setLabelFormatter(@Nullable2 LabelFormatter labelFormatter) {
        this.labelFormatter = labelFormatter;
        repaint();
    }

    public final void setPrimaryRange(@Nullable2 SelectionModel range) {
        if (this.primaryRange != null) {
            this.primaryRange.removeListener(listener);
        }
        this.primaryRange = range;
        if (this.primaryRange != null) {
            this.primaryRange.addListener(listener);
        }
        this.repaint();
    }

    public final void setSecondaryRange(@Nullable2 SelectionModel range) {
        if (this.secondaryRange != null) {
            this.secondaryRange.removeListener(listener);
        }
        this.secondaryRange = range;
        if (this.secondaryRange != null) {
            this.secondaryRange.addListener(listener);
        }
        this.repaint();
    }

    private void paintPrimaryRange(@NotNull Graphics2D g2d) {
        if (primaryRange != null) {
            // A fixed range is painted as a span; otherwise only its markers are drawn.
            if (primaryRange.isFixed()) {
                SelectionPainter.paintSelectionRange(g2d, this, this, primaryRange, 0, getHeight());
            } else {
                SelectionPainter.paintMarkers(g2d, primaryRange, model, 0, 0, getHeight());
            }
        }
    }

    private void paintSecondaryRange(@NotNull Graphics graphics) {
        if (secondaryRange != null) {
            SelectionPainter.paintSelectionRange(graphics, this, this, secondaryRange, 0, getHeight());
        }
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        final Graphics2D g2d = (Graphics2D) graphics;
        final ThemeColors.CurveConfigPalette palette = ThemeColors.curveConfigPalette;
        final Rectangle clip = g2d.getClipBounds();
        if (isOpaque()) {
            g2d.setColor(palette.panelBackground());
            g2d.fillRect(clip.x, clip.y, clip.width, clip.height);
        }
        g2d.setColor(palette.axisColor);
        final Font font = palette.font;
        final FontMetrics fontMetrics = getFontMetrics(font);
        g2d.setFont(font);
        g2d.drawLine(clip.x, 0, clip.x + clip.width, 0);
        // Ticks are computed for the clip widened by 100 px per side, so labels centered on major
        // ticks just outside it still show. Example: clip.x = 250, width = 300 gives first =
        // 150/10 - 2 = 13 and last = 650/10 = 65, ticks at x 130..640, major ones at 200..600.
        final int first = Math.max(0, (clip.x - 10 * 10) / 10 - padding);
        final int last = (clip.x + clip.width + 10 * 10) / 10;
        for (int d = first; d < last; d++) {
            final int u = d * 10;
            // Every tenth tick is major and labeled, centered by subtracting half the label's
            // pixel width.
            if (d % 10 == 0) {
                g2d.setColor(palette.tickColor);
                g2d.drawLine(u, padding - 1, u, padding + 3);
                final long time = model.xToTime(u);
                final String label = labelFormatter != null ? labelFormatter.formatLabel(time, d) : null;
                // A null formatter or null result leaves the tick without text.
                if (label != null) {
                    g2d.setColor(palette.textFieldForeground());
                    PaintUtils.drawText(this, g2d, label, -1, u - fontMetrics.stringWidth(label) / 2,
                            5 + padding + palette.getLineHeight());
                }
            } else {
                g2d.setColor(palette.tickColor);
                g2d.drawLine(u, padding - 1, u, padding);
            }
        }
        // Ranges are painted last so they lie over ticks and labels.
        paintPrimaryRange(g2d);
        paintSecondaryRange(g2d);
    }

    @Override
    public final Dimension getPreferredSize() {
        final ThemeColors.CurveConfigPalette palette = ThemeColors.curveConfigPalette;
        // Height is the label baseline used in paintComponent plus 3 px.
        return new Dimension(model.getSize(), 5 + padding + palette.getLineHeight() + 3);
    }
}
